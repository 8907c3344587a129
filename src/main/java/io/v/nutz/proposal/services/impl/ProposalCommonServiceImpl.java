/*
 * Narrows and sorts a caller's proposal query in place; the caller builds the Cnd, passes it here,
 * then runs it.
 */
package io.v.nutz.proposal.services.impl;

import io.v.nutz.base.utils.PageUtil;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.proposal.models.ProposalSearch;
import io.v.nutz.proposal.services.ProposalCommonService;

import org.nutz.dao.Cnd;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;

@IocBean
public class ProposalCommonServiceImpl implements ProposalCommonService {

    @Override
    public void sortAndSearch(Cnd cnd, PageForm page, ProposalSearch search) {
        // andEX drops the condition when the meeting id is null or empty, so a blank meeting
        // searches all meetings.
        cnd.andEX("info.teacherMeetingId", "=", search.getMeetingId());
        // only a plain column name may name the searched column
        if (Strings.isNotBlank(page.getSearchKeyword()) && Strings.sNull(page.getSearchName()).matches("[\\w.]+")) {
            cnd.where().andLike(page.getSearchName(), page.getSearchKeyword());
        }
        // Always sorts on the type code; only the direction comes from the page.
        cnd.orderBy("type.typeCode", PageUtil.getOrder(page.getPageOrderBy()));
    }
}
