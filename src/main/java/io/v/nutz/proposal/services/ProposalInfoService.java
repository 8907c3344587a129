/*
 * Declares nothing beyond ViService's operations for ProposalInfo.
 */
package io.v.nutz.proposal.services;

import io.v.nutz.proposal.models.ProposalInfo;
import io.v.nutz.service.ViService;

public interface ProposalInfoService extends ViService<ProposalInfo> {
}
