/*
 * Declares the case-check step: a paged, searchable proposal list, and one batch audit that also
 * takes both the second-reply and second-audit flags.
 */
package io.v.nutz.proposal.services;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.modules.models.PageForm;
import io.v.nutz.proposal.models.ProposalAudit;
import io.v.nutz.proposal.models.ProposalSearch;

import java.util.List;

public interface ProposalCaseCheckService {

    Pagination pageData(PageForm page, ProposalSearch search);

    void audit(List<String> proposalIds, ProposalAudit audit, boolean caseCheckNeedSecondReply, boolean caseCheckNeedSecondAudit);
}
