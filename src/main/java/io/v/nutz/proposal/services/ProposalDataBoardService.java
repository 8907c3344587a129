package io.v.nutz.proposal.services;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.modules.models.PageForm;
import io.v.nutz.proposal.models.ProposalSearch;

import org.nutz.lang.util.NutMap;

public interface ProposalDataBoardService {

    /** The proposals of one board tab (type), with their replies. */
    Pagination pageData(PageForm page, ProposalSearch search, String type);

    /** The count of every board tab, for one meeting or (blank) all. */
    NutMap numData(String meetingId);
}
