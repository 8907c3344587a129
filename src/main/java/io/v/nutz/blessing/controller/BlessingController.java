/*
 * Backs the scheduled-blessing admin page. It lists blessings joined with their target group's
 * name, and saves or edits a blessing inside a transaction. When isSend is "1", it hands the saved
 * blessing to BlessingService to create or change its scheduled task. Deleting removes the
 * blessing, its BlessingUser rows and the Sys_task named after the blessing id, taking that task
 * off the task platform first. findOne returns the blessing as a map plus a list of upcoming send
 * times computed from its cron expression.
 */
package io.v.nutz.blessing.controller;

import com.alibaba.fastjson.JSON;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.blessing.models.Blessing;
import io.v.nutz.blessing.models.BlessingUser;
import io.v.nutz.blessing.service.BlessingService;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.sys.models.Sys_task;
import io.v.nutz.sys.services.SysTaskService;
import io.v.nutz.task.services.TaskPlatformService;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;
import org.nutz.trans.Atom;
import org.nutz.trans.Trans;
import org.quartz.CronExpression;

/**
 * @Description: 定时祝福
 */
@IocBean
@Ok("json:full")
@RequiresAuthentication
@At("/platform/blessing/applyList")
public class BlessingController {

    @Inject
    private BlessingService blessingService;

    @Inject
    private TaskPlatformService taskPlatformService;

    @Inject
    private SysTaskService sysTaskService;

    @At("")
    @Ok("beetl:/platform/blessing/applyList.html")
    @RequiresPermissions("blessing.applyList")
    public void index(){}

    @At
    @ViReturn
    public Object pageData(PageForm pageForm, String blessingName){

        // Starts empty; with no name filter only the group-by below is added to the query.
        Cnd cnd = Cnd.NEW();

        // $condition is replaced by the Cnd attached below, and the left join keeps blessings
        // whose group has no scope row, with groupName then null.
        Sql sql = Sqls.create("SELECT\n" +
                "\tbl.*,\n" +
                "\taus.groupName\n" +
                "FROM\n" +
                "\t`blessing` bl\n" +
                "\tLEFT JOIN activity_user_scope aus ON aus.groupId = bl.activityGroupId\n" +
                "\t$condition\n");

        if (Strings.isNotBlank(blessingName)){
            cnd.where().andLike("bl.blessingName", blessingName);
        }

        // Grouping by blessing id keeps one row per blessing when several activity_user_scope rows
        // share the same groupId.
        cnd.groupBy("bl.id");

        sql.setCondition(cnd);

        return blessingService.listPageMap(pageForm.getPageNumber(), pageForm.getPageSize(), sql);
    }

    @At
    @ViReturn
    public Object doAdd(@Param("Blessing") Blessing blessing){

        // The insert and the task creation share one transaction, so an exception from addTask
        // rolls the new row back as well.
        Trans.exec((Atom) () -> {
            blessing.setApplyDate(DateUtil.getDate());
            blessingService.insert(blessing);

            // Only "1" (in progress) schedules anything; "0" and "2" just store the row.
            if (blessing.getIsSend().equals("1")){
                // 定时祝福任务
                blessingService.addTask(blessing);
            }
        });

        return null;
    }

    @At
    @ViReturn
    public Object doEdit(@Param("Blessing") Blessing blessing){

        Trans.exec((Atom) () -> {
            blessing.setApplyDate(DateUtil.getDate());
            // Fields left null in the submitted form keep their stored values, while applyDate is
            // always overwritten with the current date.
            blessingService.updateIgnoreNull(blessing);

            if (blessing.getIsSend().equals("1")){
                // 定时祝福任务
                blessingService.editTask(blessing);
            }
        });

        return null;
    }

    @At
    @ViReturn
    public Object doDelete(String id){

        Trans.exec((Atom) () -> {

            blessingService.delete(id);
            // The blessing's task is found by a task name equal to the blessing id; it is fetched
            // after the blessing row is deleted but within the same transaction.
            Sys_task sysTask = sysTaskService.fetch(Cnd.where("name", "=", id));

            blessingService.dao().clear(BlessingUser.class, Cnd.where("blessingId", "=", id));

            // A blessing that was never scheduled has no task, so only its own row and its send
            // records are removed.
            if (sysTask != null){
                // The task is removed from the platform before its Sys_task record is deleted.
                taskPlatformService.delete(sysTask.getId(), sysTask.getId());
                sysTaskService.delete(sysTask.getId());
            }

        });
        return null;
    }

    @At
    @ViReturn
    public Object findOne(String id){
        try {
            Blessing blessing = blessingService.fetch(id);
            // A fastjson round trip turns the entity into a generic map so the extra blessingDate
            // key can be added to the reply.
            NutMap nutMap = NutMap.WRAP(JSON.parseObject(JSON.toJSONString(blessing)));
            List<String> result = new ArrayList<>();
            try{
                CronExpression cronExpression = new CronExpression(nutMap.getString("blessingCron"));
                Date lastTime = new Date();
                int i = 0;
                // i counts only the times found, so the loop stops after five, or earlier through
                // the break. For example, "0 0 9 * * ?" yields the next five days at 09:00.
                while (i < 5) {
                    lastTime = cronExpression.getNextValidTimeAfter(lastTime);
                    if (lastTime != null) {
                        result.add(DateUtil.formatDateTime(lastTime));
                        i++;
                    } else {
                        // No further fire time: build a single date from the cron fields instead
                        String[] cronFields = nutMap.getString("blessingCron").split(" ");
                        // This branch expects seven space-separated fields; any "?" or "*" becomes
                        // "00". Its text is appended after any times already found, in the form
                        // year/month/day hour:minute:second with the fields unpadded, so second
                        // "0", minute "30" and hour "8" give "8:30:0".
                        String second = (!cronFields[0].equals("?") && !cronFields[0].equals("*")) ? cronFields[0] : "00";
                        String minute = (!cronFields[1].equals("?") && !cronFields[1].equals("*")) ? cronFields[1] : "00";
                        String hour = (!cronFields[2].equals("?") && !cronFields[2].equals("*")) ? cronFields[2] : "00";
                        String day = (!cronFields[3].equals("?") && !cronFields[3].equals("*")) ? cronFields[3] : "00";
                        String month = (!cronFields[4].equals("?") && !cronFields[4].equals("*")) ? cronFields[4] : "00";
                        String dayOfWeek = (!cronFields[5].equals("?") && !cronFields[5].equals("*")) ? cronFields[5] : "00";
                        String year = (!cronFields[6].equals("?") && !cronFields[6].equals("*")) ? cronFields[6] : "00";
                        String time = year + "/" + month + "/" + day + " " + hour + ":" + minute + ":" + second;
                        result.add(time);
                        break;
                    }
                }
            } catch (ParseException e){
                // A cron that fails to parse leaves the list empty, and the map is still returned.
                e.printStackTrace();
            }
            nutMap.setv("blessingDate", result);

            return nutMap;
        } catch (Exception e){
            // Any other exception, including one from the field splitting above, makes the method
            // return null.
            e.printStackTrace();
        }

        return null;

    }
}
