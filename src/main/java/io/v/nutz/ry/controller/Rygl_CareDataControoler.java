/*
 * Builds a JSON timeline of honour records for one user, along with its page. The timeline merges
 * group records from ry_rygl_jt, matched by the user's unit (jtlx 1) or union (jtlx 2), with the
 * user's own records from ry_rygl_gr. timeLine fetches the user, builds a UNION ALL query with
 * optional type and time filters, binds the parameters and chooses the sort direction. Any
 * exception is logged and turned into Result.error().
 */
package io.v.nutz.ry.controller;

import cn.wizzer.framework.base.Result;

import io.v.nutz.ry.service.RyRygl_grServcie;
import io.v.nutz.ry.service.RyRygl_jtService;
import io.v.nutz.sys.models.Sys_user;
import io.v.nutz.sys.services.SysUserService;

import java.util.List;

import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.log.Log;
import org.nutz.log.Logs;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@At("/platfotm/ry/ryyear")
@IocBean
@Ok("json:full")
public class Rygl_CareDataControoler {
    private static final Log log = Logs.get();

    @Inject
    private RyRygl_jtService ryRygl_jtService;
    @Inject
    private RyRygl_grServcie ryRygl_grServcie;
    @Inject
    private SysUserService sysUserService;

    @At("")
    @Ok("beetl:/platform/ry/ryCareData.html")
    public void index() {
    }
    @At
    public Object timeLine(String userid, String type, Boolean desc, String
            startTime, String endTime) {
        try {
            // The user supplies the unit and union ids. If no user is found, the
            // NullPointerException at setParam is caught below and ends in Result.error().
            Sys_user user = sysUserService.fetch(userid);
            //查询生命时间轴
            // the filters go into the text before it is parsed: @params inside a $var are not bound
            boolean byType = Strings.isNotBlank(type) && !type.equals("all");
            // Both bounds are needed; if only one is given, no time filter is applied.
            boolean byTime = Strings.isNotBlank(startTime) && Strings.isNotBlank(endTime);
            // The labels jdhxj, gzxj, grxj and grjj are the values that type is compared against.
            // For example, type "grxj" with no times appends only "AND tab.type = @type ".
            Sql sql = Sqls.create("" +
                    "SELECT * from (\n" +
                    "SELECT id,sqsj time,'jdhxj' type FROM ry_rygl_jt  WHERE jtlx='1' AND jtbmdw = @unit \n" +
                    "union all \n" +
                    "SELECT id,sqsj time,'gzxj' type FROM ry_rygl_jt  WHERE jtlx='2' AND jtbmgh = @union \n" +
                    "union all\n" +
                    "SELECT id,sqsj time,'grxj' type FROM ry_rygl_gr  WHERE jtlx='1' AND userid = @user \n" +
                    "union all\n" +
                    "SELECT id,sqsj time,'grjj' type FROM ry_rygl_gr  WHERE jtlx='2' AND userid = @user \n" +
                    ") tab WHERE 1=1 " + (byType ? "AND tab.type = @type " : "") +
                    (byTime ? "AND tab.time >= @startTime AND tab.time <= @endTime" : "") + "\n" +
                    "ORDER BY tab.time  $order");
            // the person's own honours and those of the groups of their unit and union
            sql.setParam("user", userid).setParam("unit", user.getUnitid()).setParam("union", user.getUnionid());
            // Parameters are bound only when their clause was added to the text, matching the
            // flags used above.
            if (byType) {
                sql.setParam("type", type);
            }
            if (byTime) {
                sql.setParam("startTime", startTime);
                sql.setParam("endTime", endTime);
            }
            // Null or true sorts newest first, and only an explicit false sorts ascending. The
            // value is inserted as raw text through the $order var, so only these two fixed words
            // ever reach it.
            if (desc == null || desc) {
                sql.setVar("order", "desc");
            } else {
                sql.setVar("order", "asc");
            }
            // Each row is returned as a generic Record holding id, time and type.
            List<org.nutz.dao.entity.Record> list = sysUserService.list(sql);
            return Result.success().addData(list);
        } catch (Exception e) {
            log.error(e);
            return Result.error();
        }
    }

}
