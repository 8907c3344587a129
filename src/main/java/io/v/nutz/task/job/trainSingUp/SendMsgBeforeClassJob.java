/*
 * Quartz job that, on each run, finds user-course rows whose course starts today and sends each
 * matched user an enterprise WeChat reminder naming the course and its start time. The query is a
 * text block with a $condition placeholder, which a Cnd fills with today's date, an
 * enabled-activity test and the notice flag. The service's listMap returns the rows as NutMaps,
 * and the loop sends one message per row.
 */
package io.v.nutz.task.job.trainSingUp;

import io.v.nutz.base.utils.MsgApi;
import io.v.nutz.trainSignUp.service.TrainSignUpActivityService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

@IocBean
public class SendMsgBeforeClassJob implements Job {
    /**
     * Formats today as a ten-character yyyy-MM-dd string, which is compared with the first ten
     * characters of courseStartTime.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    @Inject
    private MsgApi msgApi;
    @Inject
    private TrainSignUpActivityService trainSignUpActivityService;

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {

        Sql sql = Sqls.create("""
                SELECT
                    u.username,
                    u.loginname,
                    course.courseName,
                    uc.courseStartTime
                FROM fellowship_user_course  uc
                	left join sys_user u on u.id=uc.userid
                	left join fellowship_course course on course.id=uc.courseId
                	left join fellowship_activity ac on ac.id=uc.activityId
                $condition
                """);
        Cnd cnd = Cnd.NEW();
        // LEFT(courseStartTime, 10) keeps only the date part of the stored start time, so a course
        // matches today whatever its time of day.
        cnd.and("LEFT ( courseStartTime, 10 )", "=", simpleDateFormat.format(new Date()));
        // Rows of disabled activities are excluded, and only rows whose notice column is true get
        // a reminder.
        cnd.and("ac.isDisabled", "=", false);
        cnd.and("notice", "=", true);
        sql.setCondition(cnd);
        List<NutMap> list = trainSignUpActivityService.listMap(sql);
        list.forEach(nutMap -> {
            //发消息
            String content = "“%s”老师您好：您报名的“%s”即将在“%s”开始了，请记得准时参加哦~祝您工作生活愉快！".formatted(
                    nutMap.getString("username"),
                    nutMap.getString("courseName"),
                    nutMap.getString("courseStartTime")
            );
            ArrayList<Map> touser = new ArrayList<>();
            // Each message has one recipient, addressed by loginname, and the tool entry picks the
            // wechat_enterprise channel by its enum name.
            touser.add(Map.of("touser", nutMap.getString("loginname")));
            msgApi.sendMsg(content, touser, List.of(Map.of("tool", MsgApi.sendTool.wechat_enterprise.name())));

        });

    }
}
