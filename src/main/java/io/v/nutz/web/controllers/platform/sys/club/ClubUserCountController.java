/*
 * Serves a club statistics page and a paged JSON list with one row per club, counting its
 * sys_club_user rows by status, sf and the linked user's state and sex.
 */
package io.v.nutz.web.controllers.platform.sys.club;

import cn.hutool.core.util.StrUtil;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.sys.services.SysClubService;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@At("/platform/sys/club/clubUserCount")
@RequiresAuthentication
@Ok("json")
public class ClubUserCountController {

    @Inject
    private SysClubService sysClubService;

    @At("")
    @Ok("beetl:/platform/sys/club/clubUserCount.html")
    @RequiresPermissions("sys.club.count")
    public void index() {

    }

    @At
    @ViReturn
    public Object pageData(String searchKeyword, Integer pageNumber, Integer pageSize) {
        // The RIGHT JOIN keeps clubs that have no member rows. For those clubs cu columns are
        // null, so every CASE yields 0 and each sum is 0. Only total, work, retire, man and woman
        // require STATUS 5. governing_body counts every row whose sf is not 2. The four confirm
        // columns split sf-2 rows by status and can overlap: a row with status 4 and sf 2 counts
        // in both club_has_confirm and school_has_confirm.
        String sqlStr = "SELECT\n" +
                " \tclub.id,\n" +
                " \tclub.`name`,\n" +
                " \tsum( CASE WHEN cu.STATUS = 5 THEN 1 ELSE 0 END ) AS total,\n" +
                " \tsum( CASE WHEN su.userState = '在职' AND cu.STATUS = 5 THEN 1 ELSE 0 END ) AS `work`,\n" +
                " \tsum( CASE WHEN su.userState = '退休' AND cu.STATUS = 5 THEN 1 ELSE 0 END ) AS retire,\n" +
                " \tsum( CASE WHEN su.sex = '男' AND cu.STATUS = 5 THEN 1 ELSE 0 END ) AS man,\n" +
                " \tsum( CASE WHEN su.sex = '女' AND cu.STATUS = 5 THEN 1 ELSE 0 END ) AS woman,\n" +
                " \tsum( CASE WHEN cu.sf != 2 THEN 1 ELSE 0 END ) AS governing_body,\n" +
                " \tsum( CASE WHEN cu.STATUS != 1 AND cu.sf = 2 THEN 1 ELSE 0 END ) AS club_has_confirm,\n" +
                " \tsum( CASE WHEN cu.STATUS = 1 AND cu.sf = 2 THEN 1 ELSE 0 END ) AS club_no_confirm,\n" +
                " \tsum( CASE WHEN cu.STATUS IN ( 4, 5 ) AND cu.sf = 2 THEN 1 ELSE 0 END ) AS school_has_confirm,\n" +
                " \tsum( CASE WHEN cu.STATUS = 3 AND cu.sf = 2 THEN 1 ELSE 0 END ) AS school_no_confirm\n" +
                "FROM\n" +
                " \tsys_club_user cu\n" +
                " \tRIGHT JOIN sys_club club ON cu.clubid = club.id\n" +
                " \tLEFT JOIN sys_user su ON cu.userid = su.id\n" +
                "$condition\n";
        Sql sql = Sqls.create(sqlStr);
        Cnd cnd = Cnd.NEW();
        if (StrUtil.isNotBlank(searchKeyword)) {
            cnd.and("club.name", "like", "%" + searchKeyword + "%");
        }
        // Grouping by club.id gives one aggregate row per club, ordered newest first by
        // create_time. The keyword matches anywhere in the club name.
        cnd.groupBy("club.id");
        cnd.desc("club.create_time");
        sql.setCondition(cnd);
        return sysClubService.listPage(pageNumber, pageSize, sql);
    }
}
