package io.v.nutz.task.job;

import io.v.nutz.proposal.services.ProposalConfigService;

import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.log.Log;
import org.nutz.log.Logs;
import org.quartz.Job;
import org.quartz.JobExecutionContext;

/**
 * 提案人提醒: the one-shot task that ProposalConfigServiceImpl schedules at the configured date; it reminds
 * the creators of the meeting's proposals that are still gathering seconders.
 */
@IocBean
public class ProposalRemindCreatorJob implements Job {

    private static final Log log = Logs.get();

    @Inject
    private ProposalConfigService proposalConfigService;

    @Override
    public void execute(JobExecutionContext context) {
        String teacherMeetingId = context.getJobDetail().getJobDataMap().getString("teacherMeetingId");
        proposalConfigService.remindProposalCreator(teacherMeetingId);
        log.infof("提案人提醒 ran for meeting %s", teacherMeetingId);
    }
}
