/*
 * Quartz job that closes a welfare project by reading welfareId from the job data and doing its
 * work inside one Trans.exec transaction. Every user on the project who has not yet received gets
 * one selection row per default option of the project's subject and is then marked as received.
 * Afterwards the project's scheduled task is removed from both task services, and the project's
 * taskId is cleared. Because all of this runs in one Atom, a failure partway through rolls back
 * the inserts and updates already made.
 */
package io.v.nutz.task.job.welfare;

import io.v.nutz.sys.services.SysTaskService;
import io.v.nutz.task.services.TaskPlatformService;
import io.v.nutz.welfare.model.WelfareList;
import io.v.nutz.welfare.model.WelfareProject;
import io.v.nutz.welfare.model.WelfareProjectSubject;
import io.v.nutz.welfare.model.WelfareProjectSubjectOption;
import io.v.nutz.welfare.model.WelfareUserSelection;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.trans.Atom;
import org.nutz.trans.Trans;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

@IocBean
public class welfareJob implements Job {
    @Inject
    protected SysTaskService sysTaskService;
    @Inject
    private TaskPlatformService taskPlatformService;
    @Inject
    private Dao dao;

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        JobDataMap data = context.getJobDetail().getJobDataMap();
        // The same welfareId is used as the project's primary key and as the projectId/welfareId
        // value in every query and insert below.
        String welfareId = data.getString("welfareId");

        // The project is read before the transaction starts; only its taskId is used, when the
        // scheduled task is removed at the end.
        WelfareProject welfareProject = dao.fetch(WelfareProject.class, welfareId);
        Trans.exec((Atom) () -> {
            // 查询出默认选项（设置为【未选择的设置为默认值】的选型）
            WelfareProjectSubject welfareProjectSubject = dao.fetch(WelfareProjectSubject.class, Cnd.where("projectId", "=", welfareId));
            List<WelfareProjectSubjectOption> welfareProjectSubjectOptionList = dao.query(WelfareProjectSubjectOption.class, Cnd.where("subjectId", "=", welfareProjectSubject.getId()));
            // Keeps only the options flagged as default. If there are none, users are still marked
            // received below but get no selection rows.
            List<WelfareProjectSubjectOption> defaultOptions = welfareProjectSubjectOptionList.stream()
                    .filter(WelfareProjectSubjectOption::isDefaultOption)
                    .collect(Collectors.toList());
            // 查询出尚未领取的用户列表
            List<WelfareList> welfareLists = dao.query(WelfareList.class, Cnd.where("projectId", "=", welfareId).and("isReceive", "!=", 1));
            welfareLists.forEach(li -> {
                // 为用户生成默认选项数据
                defaultOptions.forEach(o -> {
                    // One row per user and default option; for example, 3 pending users and 2
                    // default options give 6 inserts and 3 status updates.
                    WelfareUserSelection userSelection = new WelfareUserSelection();
                    userSelection.setWelfareId(welfareId);
                    userSelection.setSubjectId(welfareProjectSubject.getId());
                    userSelection.setSelectOptionId(o.getId());
                    userSelection.setSelectUserId(li.getUserId());
                    userSelection.setSelectTime(new Date());
                    userSelection.setReceive(true);
                    dao.insert(userSelection);
                });
                // 更新用户项目参与状态
                dao.update(WelfareList.class,
                        Chain.make("isReceive", true),
                        Cnd.where("projectId", "=", welfareId).and("userId", "=", li.getUserId()));
            });
            // 删除该项目对应的定时任务
            taskPlatformService.delete(welfareProject.getTaskId(), welfareProject.getTaskId());
            sysTaskService.delete(welfareProject.getTaskId());
            welfareProject.setTaskId(null);
            dao.update(welfareProject);
        });
    }


}
