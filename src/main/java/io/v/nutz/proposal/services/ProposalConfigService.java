/*
 * Adds to ViService for ProposalConfig: add, edit with a manner list, and setting or sending the
 * proposal-creator reminder for one meeting.
 */
package io.v.nutz.proposal.services;

import io.v.nutz.proposal.models.ProposalConfig;
import io.v.nutz.service.ViService;

public interface ProposalConfigService extends ViService<ProposalConfig> {

    void add(ProposalConfig config);

    void edit(ProposalConfig config, String[] mannerList);

    void setRemindTaskForProposalCreator(ProposalConfig config, String teacherMeetingId);

    void remindProposalCreator(String teacherMeetingId);
}
