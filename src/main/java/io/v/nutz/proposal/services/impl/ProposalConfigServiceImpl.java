/*
 * Manages the proposal configuration and its side effects on the system dictionary and the
 * scheduler. edit saves the config and its linked unit configs, then enables only the chosen
 * proposal submission manners. It then calls setRemindTaskForProposalCreator for the most recently
 * held meeting. That method keeps at most one reminder task, deleting it and recreating it as a
 * one-shot cron job from the configured date. remindProposalCreator is the query side used for
 * that reminder. It reads proposals of a meeting in the invite state, counts their agreed
 * seconders and builds a pipe-joined creator record per proposal.
 */
package io.v.nutz.proposal.services.impl;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import io.v.nutz.jdh.model.cb.Jdh_jdhxx;
import io.v.nutz.proposal.constants.ProposalState;
import io.v.nutz.proposal.models.ProposalConfig;
import io.v.nutz.proposal.services.ProposalConfigService;
import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.sys.models.Sys_dict;
import io.v.nutz.sys.models.Sys_task;
import io.v.nutz.sys.services.SysDictService;
import io.v.nutz.task.job.ProposalRemindCreatorJob;
import io.v.nutz.task.services.TaskPlatformService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.aop.Aop;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.json.Json;
import org.nutz.lang.Strings;
import org.nutz.lang.util.NutMap;

@IocBean(args = {"refer:dao"})
public class ProposalConfigServiceImpl extends ViServiceImpl<ProposalConfig> implements ProposalConfigService {
    public ProposalConfigServiceImpl(Dao dao) {
        super(dao);
    }

    @Inject
    private TaskPlatformService taskPlatformService;

    @Inject
    private SysDictService sysDictService;

    @Aop("txREAD_COMMITTED")
    @Override
    public void add(ProposalConfig config) {
        // insertWith with a null pattern inserts the config together with all its linked objects.
        dao().insertWith(config, null);
    }

    @Aop("txREAD_COMMITTED")
    @Override
    public void edit(ProposalConfig config, String[] mannerList) {

        // 新增提案，后台无默认配置数据，则在更新的时候，自动添加
        if (StrUtil.isBlank(config.getMasterUnitConfigId())) {
            dao().insertLinks(config, "masterUnitConfig");
        }
        if (StrUtil.isBlank(config.getSlaveUnitConfigId())) {
            dao().insertLinks(config, "slaveUnitConfig");

        }
        dao().updateWith(config, null);

        //提交方式
        Sys_dict dict = sysDictService.fetch(Cnd.where("code", "=", "proposal_manner"));
        // All children of the proposal_manner dictionary entry are disabled, then only the ids in
        // mannerList are re-enabled. For example, children A, B, C with mannerList [B] leave only
        // B enabled, and an empty mannerList leaves all disabled. Strings.sNull turns a null dict
        // id into an empty string for the condition.
        sysDictService.update(Chain.make("disabled", true), Cnd.where("parentId", "=", Strings.sNull(dict.getId())));
        for (String s : mannerList) {
            sysDictService.update(Chain.make("disabled", false), Cnd.where("id", "=", s));
        }
        //设置提案创建者的提醒任务
        //找到最近召开的会议
        Jdh_jdhxx latestJdh = dao().fetch(Jdh_jdhxx.class, Cnd.where("jdhkqzt", "=", 1).desc("jdhkqsj"));
        if (latestJdh != null) {
            setRemindTaskForProposalCreator(config, latestJdh.getId());
        }
    }

    @Aop("txREAD_COMMITTED")
    @Override
    public void setRemindTaskForProposalCreator(ProposalConfig config, String teacherMeetingId) {
        ProposalConfig oldConfig = dao().fetch(ProposalConfig.class, config.getId());
        //需要执行的定时任务类路径
        String jobClass = ProposalRemindCreatorJob.class.getCanonicalName();
        //找到已经创建的定时任务

        Sys_task oldTask = dao().fetch(Sys_task.class, Cnd.where("name", "=", "提案人提醒"));
        if (oldTask != null) {
            // The task id is passed as both arguments, matching how add registers it below.
            taskPlatformService.delete(oldTask.getId(), oldTask.getId());
            dao().delete(oldTask);
        }
        //设置时间不为空
        if (config.getRemindProposalCreatorDate() != null) {
            Sys_task task = new Sys_task();
            task.setDisabled(false);
            task.setName("提案人提醒");
            task.setJobClass(jobClass);
            //设置定时job
            String cron = DateUtil.format(config.getRemindProposalCreatorDate(), "ss mm HH dd MM ? yyyy");
            task.setCron(cron);
            // The job receives the meeting id through the task data JSON; Map.of throws if
            // teacherMeetingId is null.
            task.setData(Json.toJson(Map.of("teacherMeetingId", teacherMeetingId)));
            task.setNote(null);
            //保存任务到数据库，放到定时任务管理中
            dao().insert(task);
            //定时任务生效
            taskPlatformService.add(task.getId(), task.getId(), task.getJobClass(), task.getCron(), task.getNote(), task.getData());
        }
    }

    @Override
    public void remindProposalCreator(String teacherMeetingId) {
        // fetch without a condition takes the first ProposalConfig row, which supplies
        // seconderNum.
        ProposalConfig proposalConfig = dao().fetch(ProposalConfig.class);
        Integer seconderNum = proposalConfig.getSeconderNum();
        // The LEFT JOIN keeps proposals with no seconding rows, giving them a count of 0. Only
        // seconding rows with isAgree = 1 are counted, and GROUP BY info.id yields one row per
        // proposal.
        Sql sql = Sqls.create("SELECT\n" +
                "\tinfo.id,\n" +
                "\tinfo.proposalName,\n" +
                "\tinfo.createUser,\n" +
                "\tinfo.stateCode,\n" +
                "\tu.loginname AS creatorLoginName,\n" +
                "\tu.username AS creatorUserName,\n" +
                "\tu.unitid AS creatorUnitId,\n" +
                "\tu.unitname AS creatorUnitName,\n" +
                "\tu.mobile AS creatorMobile,\n" +
                "\tcount( CASE WHEN ps.isAgree = 1 THEN 1 END ) as alreadySecondedCount\n" +
                "FROM\n" +
                "\tproposal_info info\n" +
                "\tLEFT JOIN proposal_seconded ps ON ps.proposalId = info.id\n" +
                "\tLEFT JOIN user u on u.id = info.createUser\n" +
                "WHERE\n" +
                "\tinfo.teacherMeetingId = @teacherMeetingId\n" +
                "\tAND info.mannerCode = 'W01'\n" +
                "\tAND info.stateCode = @inviteStateCode\n" +
                "GROUP BY\n" +
                "\tinfo.id\n");
        sql.setParam("teacherMeetingId", teacherMeetingId);
        sql.setParam("inviteStateCode", ProposalState.INVIRTE);
        List<NutMap> list = listMap(sql);
        list.forEach(v -> {
            v.getString("proposalName");
            String creatorLoginName = v.getString("creatorLoginName");
            String creatorUserName = v.getString("creatorUserName");
            String creatorUnitId = v.getString("creatorUnitId");
            String creatorUnitName = v.getString("creatorUnitName");
            String creatorMobile = v.getString("creatorMobile");
            int alreadySecondedCount = v.getInt("alreadySecondedCount");

            // Seven fields are joined with "|", with a null mobile written as empty text and two
            // trailing empty fields. For example, name n, login l, unit id u, unit name U and no
            // mobile give "n|l|u|U|||".
            List<String> creatorFields = new ArrayList<>();
            creatorFields.add(creatorUserName);
            creatorFields.add(creatorLoginName);
            creatorFields.add(creatorUnitId);
            creatorFields.add(creatorUnitName);
            creatorFields.add(creatorMobile != null ? creatorMobile : "");
            creatorFields.add("");
            creatorFields.add("");

            String creatorRecord = creatorFields.stream().collect(Collectors.joining("|"));

            // The agreed seconding count is compared with the configured seconderNum; for example,
            // 3 agreed against a seconderNum of 3 meets the threshold.
            if (alreadySecondedCount >= seconderNum) {
            }

        });

    }
}
