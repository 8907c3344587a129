package io.v.nutz.proposal.services;

import io.v.nutz.modules.models.PageForm;
import io.v.nutz.proposal.models.ProposalSearch;

import org.nutz.dao.Cnd;

public interface ProposalCommonService {

    /** Adds the lists' shared search (meeting, searchName/searchKeyword) and sort to a proposal query. */
    void sortAndSearch(Cnd cnd, PageForm page, ProposalSearch search);
}
