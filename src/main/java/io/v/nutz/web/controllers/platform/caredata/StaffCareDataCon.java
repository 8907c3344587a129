/*
 * Serves JSON statistics about one staff user's records across several tables (condolence,
 * zgfw_knbf, fw_rxdj, proposal_info, the activity tables and activity_bx), plus the page view, a
 * user search and the logged-in user's own row. Each endpoint builds raw SQL with Nutz Sqls, binds
 * the user id and year as @user and @year parameters, runs it through the injected BaseService or
 * SysUserService and wraps the output in Result.success(). Any exception inside an endpoint is
 * caught and turned into Result.error(). The endpoints share only the injected services, so they
 * can be called in any order.
 */
package io.v.nutz.web.controllers.platform.caredata;

import cn.wizzer.framework.base.Result;
import cn.wizzer.framework.base.service.BaseService;

import io.v.nutz.base.utils.Vi;
import io.v.nutz.sys.models.Sys_user;
import io.v.nutz.sys.services.SysUserService;
import io.v.nutz.web.commons.utils.ShiroUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.SqlExpressionGroup;
import org.nutz.dao.util.cri.Static;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.log.Log;
import org.nutz.log.Logs;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@At("/platform/caredata/staff")
@Ok("json")
@IocBean
@RequiresAuthentication
public class StaffCareDataCon{

    /**
     * Used only by queryUser, timeLine and initUser to record the caught exception; the two
     * statistics methods return Result.error() without logging.
     */
    private static final Log log = Logs.get();

    @Inject
    private SysUserService sysUserService;

    @Inject
    private BaseService baseService;

    /**
     * Supplies the SQL fragment of managed union ids that queryUser appends after "in" for union
     * managers.
     */
    @Inject
    private Vi vi;


    /**
     * Renders the beetl page with no model data; the page's data comes from the JSON endpoints
     * below.
     */
    @At("")
    @Ok("beetl:/platform/caredata/StaffCareData.html")
    @RequiresPermissions("caredata.staff")
    public void index() {
    }

    /**
     * Returns a flat list of maps with keys type, value and year, six entries per year from
     * startYear to endYear inclusive, always in the same type order within a year. If only one of
     * startYear and endYear is given, the other stays null, unboxing it in the loop throws, and
     * the caller gets Result.error().
     */
    @At
    @RequiresPermissions("caredata.staff")
    public Object getNumByYear(Integer yearnum, String userid, Integer startYear, Integer endYear) {
        try {
            Sys_user user = sysUserService.fetch(userid);
            ArrayList<Object> result = new ArrayList<>();
            if (startYear == null && endYear == null) {
                // no range given: the last yearnum years up to the current one (10 by default)
                int year = Calendar.getInstance().get(Calendar.YEAR);

                yearnum = yearnum == null ? 10 : yearnum;
                // Example: yearnum 3 with current year Y gives startYear Y-2 and endYear Y, so
                // three iterations and 18 entries.
                startYear = year - yearnum + 1;
                endYear = year;
            }

            // When startYear is greater than endYear the loop body never runs and an empty list is
            // returned as success.
            for (int i = startYear ;i<=endYear;i++) {
                // A final copy of i is needed because the anonymous HashMap initializers below can
                // only capture effectively final locals.
                int y = i;
                // Grouped by year and filtered to one year, this yields at most one row; when the
                // user has no rows it yields none, which the next statement replaces with a zero
                // entry.
                List zgwwList = baseService.list(Sqls.create("SELECT '职工慰问' type,count( 1 ) value, YEAR ( con.apply_time ) `year` FROM condolence con WHERE YEAR ( con.apply_time ) = @year and con.manager = @user GROUP BY YEAR ( con.apply_time )")
                        .setParam("year",i)
                        .setParam("user",userid));
                // The fallback map uses the same type, value and year keys as the query row, so
                // every year carries this type even with no records.
                result.addAll(zgwwList.size() >0?zgwwList:new ArrayList<Object>(){{add(new HashMap<String,Object>(){{
                    put("type","职工慰问");
                    put("value",0);
                    put("year",y);
                }});
                }});
                List knbfList = baseService.list(Sqls.create("SELECT '困难帮扶' type,count(1) value,year(bf.sqsj) `year` from zgfw_knbf bf WHERE YEAR ( bf.sqsj ) = @year and bf.sqr = @user GROUP BY YEAR(bf.sqsj) ")
                        .setParam("year",i)
                        .setParam("user",userid));
                result.addAll(knbfList.size()>0?knbfList:new ArrayList<Object>(){{add(new HashMap<String,Object>(){{
                    put("type","困难帮扶");
                    put("value",0);
                    put("year",y);
                }});
                }});

                // dj_year is compared with the year directly and cast to SIGNED so its year column
                // comes back numeric, matching the YEAR() results of the other queries.
                List rxList = baseService.list(Sqls.create("SELECT '子女入学' type,count(1) value ,CAST(rx.dj_year as SIGNED) `year` from fw_rxdj rx WHERE rx.dj_jzgid = @user and rx.dj_year = @year GROUP BY dj_year")
                        .setParam("year",i)
                        .setParam("user",userid));
                result.addAll(rxList.size()>0?rxList:new ArrayList<Object>(){{add(new HashMap<String,Object>(){{
                    put("type","子女入学");
                    put("value",0);
                    put("year",y);
                }});
                }});
                // The last three types use baseService.count, which yields a number even when
                // nothing matches, so they need no fallback entry.
                result.add(new HashMap<String,Object>(){{
                    put("type","撰写提案");
                    put("value",baseService.count(Sqls.create("SELECT count(1) from proposal_info info where info.createUser = @user and YEAR(info.createTime) = @year")
                            .setParam("year",y)
                            .setParam("user",userid)
                    ));
                    put("year",y);
                }});
                result.add(new HashMap<String,Object>(){{
                    put("type","参与活动");
                    // The activity count adds three subqueries: school activity applications whose
                    // activity starts in the year, plus distinct hdid values in hd_wm_sbxx and in
                    // hd_ca_sbxx for the year. GROUP BY hdid makes repeated submissions for one
                    // activity count once. Example: one school application plus two hd_wm_sbxx
                    // rows with the same hdid gives 1 + 1 + 0 = 2.
                    put("value",baseService.count(Sqls.create("SELECT\n" +
                            "\t(\n" +
                            "\tSELECT\n" +
                            "\t\tcount( 1 )\n" +
                            "\tFROM\n" +
                            "\t\tactivity_school_apply apply\n" +
                            "\t\tLEFT JOIN activity_school school ON apply.activityId = school.id\n" +
                            "\tWHERE\n" +
                            "\t\tYEAR ( school.startTime ) = @year\n" +
                            "\t\tAND apply.userId = @user\n" +
                            "\t\t) + (\n" +
                            "\tSELECT\n" +
                            "\t\tcount( 1 )\n" +
                            "\tFROM\n" +
                            "\t\t(\n" +
                            "\t\tSELECT\n" +
                            "\t\t\t1\n" +
                            "\t\tFROM\n" +
                            "\t\t\thd_wm_sbxx sb\n" +
                            "\t\tWHERE\n" +
                            "\t\t\tsb.hdsbrid = @user\n" +
                            "\t\t\tAND YEAR ( sb.hdsbsj ) = @year\n" +
                            "\t\tGROUP BY\n" +
                            "\t\t\tsb.hdid\n" +
                            "\t\t) tab\n" +
                            "\t\t) + (\n" +
                            "\tSELECT\n" +
                            "\t\tcount( 1 )\n" +
                            "\tFROM\n" +
                            "\t\t(\n" +
                            "\t\tSELECT\n" +
                            "\t\t\t1\n" +
                            "\t\tFROM\n" +
                            "\t\t\thd_ca_sbxx sb\n" +
                            "\t\tWHERE\n" +
                            "\t\t\tsb.sbr = @user\n" +
                            "\t\t\tAND YEAR ( sb.sbsj ) = @year\n" +
                            "\t\tGROUP BY\n" +
                            "\t\tsb.hdid\n" +
                            "\t) tab)\n")
                            .setParam("year",y)
                            .setParam("user",userid)));
                    put("year",y);
                }});
                result.add(new HashMap<String,Object>(){{
                    put("type","经费报销");
                    put("value",baseService.count(Sqls.create("SELECT count(1) from activity_bx bx WHERE bx.user_id = @user and year(bx.apply_time) = @year")
                            .setParam("year",y)
                            .setParam("user",userid)));
                    put("year",y);
                }});
            }

            // The list holds 6 × (endYear − startYear + 1) entries.
            return Result.success().addData(result);

        } catch (Exception e) {
            return Result.error();
        }
    }

    /**
     * Returns a map with keys now_year and all, each holding the same six counters (zgww, knbf,
     * znrx, ta, hd, jfbx): the first limited to the current calendar year, the second over all
     * time.
     */
    @At
    @RequiresPermissions("caredata.staff")
    public Object getYearNumAndAllNum(String userid) {
        try{
            HashMap<Object, Object> map = new HashMap<>();
            int year = Calendar.getInstance().get(Calendar.YEAR);
            Sys_user user = sysUserService.fetch(userid);

            // These counts have no GROUP BY, so each one yields a number even when the user has no
            // rows, unlike the grouped queries in getNumByYear.
            map.put("now_year",new HashMap<String, Object>(){{
                put("zgww",baseService.count(Sqls.create("SELECT count(1) FROM condolence con WHERE YEAR ( con.apply_time ) = @year and con.manager = @user")
                        .setParam("year",year)
                        .setParam("user",userid)));
                put("knbf",baseService.count(Sqls.create("SELECT count(1) FROM zgfw_knbf bf WHERE YEAR ( bf.sqsj ) = @year and bf.sqr = @user")
                        .setParam("year",year)
                        .setParam("user",userid)));
                put("znrx",baseService.count(Sqls.create("SELECT count(1) FROM fw_rxdj rx WHERE rx.dj_jzgid = @user and rx.dj_year = @year")
                        .setParam("year",year)
                        .setParam("user",userid)));
                put("ta",baseService.count(Sqls.create("SELECT count(1) from proposal_info info where info.createUser = @user and YEAR(info.createTime) = @year")
                        .setParam("year",year)
                        .setParam("user",userid)));
                // Same three-part activity sum as in getNumByYear, restricted to the current year.
                put("hd",baseService.count(Sqls.create("" +
                        "    SELECT\n" +
                        "    \t(\n" +
                        "    \tSELECT\n" +
                        "    \t\tcount( 1 )\n" +
                        "    \tFROM\n" +
                        "    \t\tactivity_school_apply apply\n" +
                        "    \t\tLEFT JOIN activity_school school ON apply.activityId = school.id\n" +
                        "    \tWHERE\n" +
                        "    \t\tYEAR ( school.startTime ) = @year\n" +
                        "    \t\tAND apply.userId = @user\n" +
                        "    \t\t) + (\n" +
                        "    \tSELECT\n" +
                        "    \t\tcount( 1 )\n" +
                        "    \tFROM\n" +
                        "    \t\t(\n" +
                        "    \t\tSELECT\n" +
                        "    \t\t\t1\n" +
                        "    \t\tFROM\n" +
                        "    \t\t\thd_wm_sbxx sb\n" +
                        "    \t\tWHERE\n" +
                        "    \t\t\tsb.hdsbrid = @user\n" +
                        "    \t\t\tAND YEAR ( sb.hdsbsj ) = @year\n" +
                        "    \t\tGROUP BY\n" +
                        "    \t\t\tsb.hdid\n" +
                        "    \t\t) tab\n" +
                        "    \t\t) + (\n" +
                        "    \tSELECT\n" +
                        "    \t\tcount( 1 )\n" +
                        "    \tFROM\n" +
                        "    \t\t(\n" +
                        "    \t\tSELECT\n" +
                        "    \t\t\t1\n" +
                        "    \t\tFROM\n" +
                        "    \t\t\thd_ca_sbxx sb\n" +
                        "    \t\tWHERE\n" +
                        "    \t\t\tsb.sbr = @user\n" +
                        "    \t\t\tAND YEAR ( sb.sbsj ) = @year\n" +
                        "    \t\tGROUP BY\n" +
                        "    \t\tsb.hdid\n" +
                        "    \t) tab)\n" +
                        "")
                        .setParam("year",year)
                        .setParam("user",userid)));
                put("jfbx",baseService.count(Sqls.create("SELECT count(1) from activity_bx bx WHERE bx.user_id = @user and year(bx.apply_time) = @year")
                        .setParam("year",year)
                        .setParam("user",userid)));
            }});

            // The same six sources without any year filter, giving lifetime totals for the user.
            map.put("all",new HashMap<String,Object>(){{
                put("zgww",baseService.count(Sqls.create("SELECT count(1) FROM condolence con WHERE con.manager = @user")
                        .setParam("user",userid)));
                put("knbf",baseService.count(Sqls.create("SELECT count(1) FROM zgfw_knbf bf WHERE bf.sqr = @user")
                        .setParam("user",userid)));
                put("znrx",baseService.count(Sqls.create("SELECT count(1) FROM fw_rxdj rx WHERE rx.dj_jzgid = @user")
                        .setParam("user",userid)));
                put("ta",baseService.count(Sqls.create("SELECT count(1) from proposal_info info where info.createUser = @user")
                        .setParam("user",userid)));
                // This query names its parameters @USER and @userid; both are bound to the same
                // userid below, so all three subqueries filter on one user.
                put("hd",baseService.count(Sqls.create("SELECT\n" +
                        "\t(\n" +
                        "\tSELECT\n" +
                        "\t\tcount( 1 )\n" +
                        "\tFROM\n" +
                        "\t\tactivity_school_apply apply\n" +
                        "\t\tLEFT JOIN activity_school school ON apply.activityId = school.id\n" +
                        "\tWHERE\n" +
                        "\t\tapply.userId = @USER\n" +
                        "\t\t) + ( SELECT count( 1 ) FROM ( SELECT 1 FROM hd_wm_sbxx sb WHERE sb.hdsbrid = @userid GROUP BY sb.hdid ) tab ) + (\n" +
                        "\tSELECT\n" +
                        "\t\tcount( 1 )\n" +
                        "FROM\n" +
                        "\t( SELECT 1 FROM hd_ca_sbxx sb WHERE sb.sbr = @userid GROUP BY sb.hdid ) tab)\n")
                        .setParam("USER",userid).setParam("userid",userid)));
                put("jfbx",baseService.count(Sqls.create("SELECT count(1) from activity_bx bx WHERE bx.user_id = @user")
                        .setParam("user",userid)));
            }});


            return Result.success().addData(map);

        }catch(Exception e){
            return Result.error();
        }
    }

    /**
     * Searches users by name or login name and returns the first page of up to 50 rows, joined
     * with unit name and union name. It has no permission annotation, only the class-level
     * authentication.
     */
    @At
    public Object queryUser(String key) {
        try {
            Sql sql = Sqls.create("SELECT u.id,u.username,u.loginname,u.sex,u.birthday,un.`name` unitname,gh.unionname from sys_user u left join sys_unit un on u.unitid = un.id left join sys_union gh on un.unionid = gh.id $condition");
            Cnd cnd = Cnd.NEW();
            SqlExpressionGroup group = new SqlExpressionGroup();
            group.orLike("u.username",key);
            group.orLike("u.loginname",key);
            // Wrapping the two LIKEs in one group keeps them OR-ed together, while any later
            // condition is AND-ed to the group as a whole.
            cnd.and(group);

            // union managers without admin roles only see users of the unions they manage
            if (!ShiroUtil.hasAnyRoles(new String[]{"sysadmin","A06"}) && ShiroUtil.hasRole("H04")) {
                // Static inserts the string from vi.getMangeUnionStr() into the WHERE clause
                // verbatim, so that string must already be a valid SQL list expression.
                cnd.and(new Static("un.unionid in " + vi.getMangeUnionStr()));
            }
            sql.setCondition(cnd);

            // Page number 1 and page size 50 are fixed; further matches are not reachable through
            // this endpoint.
            return Result.success().addData(baseService.listPage(1,50,sql));
        } catch (Exception e) {
            log.error(e);
            return Result.error();
        }
    }

    /**
     * Builds one chronological list of the user's records from six sources, each row tagged with a
     * short type code (zgww, knbf, znrx, ta, xhd, yybx), then optionally filters by type and time
     * window and orders by time.
     */
    @At
    @RequiresPermissions("caredata.staff")
    public Object timeLine(String userid,String type,Boolean desc ,String startTime,String endTime) {
        try {
            Sys_user user = sysUserService.fetch(userid);
            // The $type, $year and $order placeholders are text variables substituted into the
            // SQL, while @user is a bound parameter; an unset variable leaves its placeholder
            // empty, so "WHERE 1=1" stays valid.
            Sql sql = Sqls.create("SELECT * from (\n" +
                    "SELECT con.id id,con.apply_time time,'zgww' type FROM condolence con WHERE con.manager= @user\n" +
                    "union all \n" +
                    "SELECT bf.id id ,bf.sqsj time,'knbf' type FROM zgfw_knbf bf WHERE bf.sqr = @user\n" +
                    "union all\n" +
                    "SELECT zn.dj_id id , zn.dj_tbrq time , 'znrx' type from fw_rxdj zn where zn.dj_jzgid = @user\n" +
                    "union all\n" +
                    "SELECT info.id id, info.createTime time , 'ta' type from proposal_info info where info.createUser = @user\n" +
                    "union all\n" +
                    "SELECT school.id, school.startTime time , 'xhd' type from activity_school_apply apply left join activity_school school on apply.activityId = school.id WHERE apply.userId = @user\n" +
                    "union all\n" +
                    "SELECT bx.id id , bx.apply_time time ,'yybx' type from activity_bx bx WHERE bx.user_id = @user\n" +
                    ") tab WHERE 1=1 $type $year\n" +
                    "ORDER BY tab.time  $order");

            // A blank type or "all" leaves $type empty and keeps all six sources; otherwise the
            // value is escaped and quoted as a literal compared with the type code.
            if (Strings.isNotBlank(type) && !type.equals("all")) {
                sql.setVar("type","AND tab.type = '" + Sqls.escapeSqlFieldValue(type) + "'");
            }

            // The window applies only when both bounds are given, and both ends are inclusive;
            // with just one bound no time filter is applied.
            if (Strings.isNotBlank(startTime) && Strings.isNotBlank(endTime)) {
                sql.setVar("year","AND tab.time >= '" + Sqls.escapeSqlFieldValue(startTime) + "' AND tab.time <= '" + Sqls.escapeSqlFieldValue(endTime) + "'");
            }

            // Null or true sorts newest first; only an explicit false gives ascending order.
            if (desc == null || desc == true) {
                sql.setVar("order","desc");
            } else {
                sql.setVar("order","asc");
            }


            // The same userid fills every @user in all six union branches.
            sql.setParam("user",userid);
            sql.setParam("loginname",user.getLoginname());


            // Each Record carries id, time and type; for xhd rows the id is the school activity's
            // id, not the application's.
            List<Record> list = sysUserService.list(sql);
            return Result.success().addData(list);
        } catch (Exception e) {
            log.error(e);
            return Result.error();
        }
    }

    /**
     * Returns the joined user row for the currently logged-in Shiro principal, taken from its id
     * property. If the query returns no row, get(0) throws and the caller gets Result.error().
     */
    @At
    public Object initUser() {
        try {
            Sql sql = Sqls.create("SELECT u.id,u.username,u.loginname,u.sex,u.birthday,un.`name` unitname,gh.unionname from sys_user u left join sys_unit un on u.unitid = un.id left join sys_union gh on un.unionid = gh.id $condition");
            Cnd cnd = Cnd.NEW();
            cnd.and("u.id","=", ShiroUtil.getPrincipalProperty("id"));
            sql.setCondition(cnd);

            return Result.success().addData(baseService.list(sql).get(0));
        } catch (Exception e) {
            log.error(e);
            return Result.error();
        }
    }
}
