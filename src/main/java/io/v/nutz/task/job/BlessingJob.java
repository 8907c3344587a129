/*
 * Quartz job that reads the blessing named by blessingId in the job data when it fires. It sends
 * the blessing's content through MsgApi to each user in its activity group scope and inserts one
 * BlessingUser record per recipient. Last, it sets isSend to 2 when the trigger has no later
 * firing and to 1 otherwise.
 */
package io.v.nutz.task.job;

import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.base.utils.MsgApi;
import io.v.nutz.blessing.models.Blessing;
import io.v.nutz.blessing.models.BlessingUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;
import org.quartz.Job;
import org.quartz.JobExecutionContext;

/**
 * 定时祝福：任务触发时把祝福按所选方式发给发送范围内的用户，并记下发送记录
 */
@IocBean
public class BlessingJob implements Job {
    /**
     * Filled by Nutz IoC, since Quartz gets this instance as a bean.
     */
    @Inject
    private Dao dao;
    @Inject
    private MsgApi msgApi;

    @Override
    public void execute(JobExecutionContext context) {
        Blessing blessing = dao.fetch(Blessing.class, context.getJobDetail().getJobDataMap().getString("blessingId"));
        // When the row is missing or isSend is "0", nothing is sent and the status is left as it
        // is.
        if (blessing == null || "0".equals(blessing.getIsSend())) {
            return;
        }
        // No DISTINCT is used, so a user listed twice for the group gets two messages and two
        // records.
        Sql sql = Sqls.create("SELECT u.id, u.loginname FROM activity_user_scope aus JOIN sys_user u ON u.id = aus.userId WHERE aus.groupId = @groupId")
                .setParam("groupId", blessing.getActivityGroupId());
        sql.setCallback(Sqls.callback.maps());
        dao.execute(sql);
        // Each send type becomes a one-entry map {tool: type}, so types A and B give [{tool: A},
        // {tool: B}]; a null list sends with no tools.
        List<Map<String, String>> tools = blessing.getSendTypes() == null ? List.of()
                : blessing.getSendTypes().stream().map(t -> Map.of("tool", t)).toList();
        for (NutMap user : sql.getList(NutMap.class)) {
            // One send call per user, each with a single-entry touser list carrying that user's
            // loginname.
            ArrayList<Map> touser = new ArrayList<>();
            touser.add(Map.of("touser", user.getString("loginname")));
            msgApi.sendMsg(blessing.getBlessingContent(), touser, tools);
            BlessingUser blessingUser = new BlessingUser();
            blessingUser.setBlessingId(blessing.getId());
            blessingUser.setUserId(user.getString("id"));
            blessingUser.setApplyDate(DateUtil.getDate());
            // Each firing inserts a fresh record for every user, so a blessing fired twice records
            // each user twice.
            dao.insert(blessingUser);
        }
        // 0未开启，1 进行中，2 已完成：没有下次触发时间即已完成
        dao.update(Blessing.class, Chain.make("isSend", context.getNextFireTime() == null ? "2" : "1"), Cnd.where("id", "=", blessing.getId()));
    }
}
