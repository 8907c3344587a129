/*
 * Serves the site reservation endpoints: a paged listing, multi-day booking, deletion,
 * time-overlap checks and detail views. One booking request becomes one row per day, and all of
 * its rows share a generated sqid, so listing and detail queries group by sqid to count the days
 * and join the dates. Users without the sysadmin or siteManage role can only list and delete their
 * own bookings. Audit states are looked up per module, and the module name comes from the site id
 * through ActivityCommonService.
 */
package io.v.nutz.activity.controller.site;

import cn.hutool.core.util.StrUtil;
import cn.wizzer.framework.base.Result;

import io.v.nutz.activity.models.ActivitySiteReserve;
import io.v.nutz.activity.services.ActivityCommonService;
import io.v.nutz.activity.services.SiteInfoService;
import io.v.nutz.activity.services.SiteReserveService;
import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.MsgApi;
import io.v.nutz.base.utils.PageUtil;
import io.v.nutz.sys.models.Sys_user;
import io.v.nutz.sys.services.SysUnitService;
import io.v.nutz.sys.services.SysUserService;
import io.v.nutz.util.ShiroUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.SqlExpressionGroup;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.json.Json;
import org.nutz.lang.Strings;
import org.nutz.lang.random.R;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;

/**
 * @desc 功能描述：场所预约
 */
@IocBean
@Ok("json:full")
@At("/platform/activity/site/reserve")
@RequiresAuthentication
public class SiteReserveController {

    /**
     * Used for the site name in notifications and for the open-site listing.
     */
    @Inject
    private SiteInfoService siteInfoService;

    /**
     * Reservation data access: fetch, count, insert, clear by condition, plus raw SQL lists and
     * paging.
     */
    @Inject
    private SiteReserveService siteReserveService;

    /**
     * Used for the user search and for resolving audit users; findOne also runs its state-name
     * query through it.
     */
    @Inject
    private SysUserService sysUserService;

    /**
     * Maps a site id to a module name and a module to its starting audit state code.
     */
    @Inject
    private ActivityCommonService activityCommonService;

    /**
     * Supplies the unit name of each auditor in findOne.
     */
    @Inject
    private SysUnitService sysUnitService;

    /**
     * Sends the audit notifications that doAdd produces.
     */
    @Inject
    private MsgApi msgApi;

    /**
     * 预约列表页面
     */
    @At("")
    @Ok("beetl:platform/activity/site/SiteReserve.html")
    @RequiresPermissions("activity.site.reserve")
    public void index() {
    }

    /**
     * Each result row is one application (sqid): days is the number of day rows it has, and
     * concat_day lists their dates in ascending order, joined with commas. Every filter goes into
     * the $condition placeholder.
     */
    @At
    @ViReturn
    public Object pageData(
            String siteType,
            String time, //年月
            String siteId,
            String searchName,
            String searchKeyword,
            int pageNumber,
            int pageSize,
            String pageOrderName,
            String pageOrderBy) {
        Cnd cnd = Cnd.NEW();
        Sql sql = Sqls.create("""
                SELECT
                    asr.*,
                    asi.`name` site_name,
                    ass.`stateName` state_name,
                    ass.`stateColor` state_color,
                    ass.stateAuditType,
                    count(sqid) days,
                    GROUP_CONCAT(reserve_day order by reserve_day asc) concat_day
                FROM
                    activity_site_reserve asr
                LEFT JOIN
                    activity_site_info asi ON asi.id = asr.site_id
                LEFT JOIN
                    audit_state ass ON ass.stateId = asr.reserve_state
                $condition
                """);

        //权限过滤
        if (!ShiroUtil.hasAnyRoles("sysadmin", "siteManage")) {
            // Users without either role are limited to bookings where they are the reserve person.
            cnd.and("reserve_person_id", "=", ShiroUtil.getPrincipalProperty("id"));
        }

        if (Strings.isNotBlank(time)) {
            // time is a year-month value in the same format as the start of reserve_day, so the
            // first seven characters of each day are compared with it.
            cnd.and("left(asr.reserve_day, 7)", "=", time);
        }
        if (Strings.isNotBlank(siteId)) {
            cnd.and("site_id", "=", siteId);
        }
        // searchName is written into the SQL as a column name, so the search is skipped unless it
        // passes isColumnName and a keyword is also given.
        if (Strings.isNotBlank(searchName) && isColumnName(searchName) && Strings.isNotBlank(searchKeyword)) {
            cnd.where().andLike(searchName, searchKeyword);
        }

        //排序
        if (Strings.isNotBlank(pageOrderName) && isColumnName(pageOrderName)) {
            // Without a valid order column, rows are sorted by state ascending and then by most
            // recent day.
            cnd.orderBy(pageOrderName, PageUtil.getOrder(pageOrderBy));
        } else {
            cnd.asc("asr.reserve_state").desc("asr.reserve_day");
        }
        if (Strings.isNotBlank(siteType)) {
            cnd.and("typeId", "=", siteType);
        }
        // Grouping by sqid merges the per-day rows into one row per application, and the count and
        // GROUP_CONCAT run over those rows. The asr.* columns come from one row of each group.
        cnd.groupBy("sqid");

        sql.setCondition(cnd);
        return this.siteReserveService.listPage(pageNumber, pageSize, sql);
    }

    /**
     * Accepts only a plain identifier or a table.column pair. "asr.reserve_day" passes, while
     * "name desc" or anything with spaces, quotes or semicolons fails. Null returns false.
     */
    private static boolean isColumnName(String name) {
        return name != null && name.matches("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?");
    }


    /**
     * @desc 1、2 均删除同一申请（sqid）下的全部预约，其他值不做处理
     */
    @At
    @ViReturn
    public Object doDelete(String id, Integer op) {
        // The id picks one day row, but the ownership check and the deletion both act on its whole
        // sqid group.
        ActivitySiteReserve reserve = this.siteReserveService.fetch(id);
        if (!ShiroUtil.hasAnyRoles("sysadmin", "siteManage") && !ShiroUtil.getPrincipalProperty("id").equals(reserve.getReserve_person_id())) {
            return Result.error("只能删除本人的预约");
        }
        //1 删除所有
        if (op == 1) {
            // Options 1 and 2 both remove every day of the application. Other values leave the
            // data unchanged, and every path that reaches the end returns null.
            this.siteReserveService.clear(Cnd.NEW().and("sqid", "=", reserve.getSqid()));
        } else if (op == 2) {
            this.siteReserveService.clear(Cnd.NEW().and("sqid", "=", reserve.getSqid()));
        }
        return null;
    }

    /**
     * 判断预约的审核状态是否已越过起始状态
     */
    @At
    public Object isCanRollBack(String id) {
        // Returns true only when the booking's state code is numerically above the starting state
        // of its site's module.
        ActivitySiteReserve reserve = this.siteReserveService.fetch(id);
        String moduleName = this.activityCommonService.findModuleNameByActivityId(reserve.getSite_id());
        Integer stateCode = this.activityCommonService.findStartStateCodeByModuleName(moduleName);
        if (reserve.getReserve_state() > stateCode) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * desc：进行添加操作
     *
     * @param activitySiteReserve 调用者输入
     * @param days                日期字符串
     */
    @At
    @ViReturn
    public Object doAdd(@Param("data") ActivitySiteReserve activitySiteReserve, @Param("days") String[] days) {
        // One sqid per request, so every day inserted below belongs to the same application and
        // can be cleared as a group.
        String sqid = R.UU32();
        activitySiteReserve.setSqid(sqid);

        // 根据场所活动id查询审核开始
        String moduleName = this.activityCommonService.findModuleNameByActivityId(activitySiteReserve.getSite_id());
        Integer stateCode = this.activityCommonService.findStartStateCodeByModuleName(moduleName);
        // If the module has no starting state, nothing is inserted and no one is notified.
        if (stateCode == null) {
            return null;
        }

        // The same object is reused for each day, and only reserve_day, state and person id are
        // changed before each insert.
        for (String d : days) {
            activitySiteReserve.setReserve_day(d);

            // A duplicate means a booking by the current user with the same day and exactly the
            // same start and end times. Overlapping but different ranges are not caught here.
            int count = this.siteReserveService.count("activity_site_reserve", Cnd.NEW()
                    .and("reserve_person_id", "=", ShiroUtil.getPrincipalProperty("id"))
                    .and("reserve_day", "=", activitySiteReserve.getReserve_day())
                    .and("start_time", "=", activitySiteReserve.getStart_time())
                    .and("end_time", "=", activitySiteReserve.getEnd_time())
            );
            if (count > 0) {
                // Rolls back the days already inserted in this loop. For days A, B and C where B
                // is a duplicate, A is inserted, B is found, A is cleared by sqid, and the error
                // is returned.
                this.siteReserveService.clear(Cnd.NEW().and("sqid", "=", sqid));
                return Result.error("您已预约该时间段！");
            }

            activitySiteReserve.setReserve_state(stateCode);
            // The state and the person id are set on the server, overriding whatever the caller
            // sent for these fields.
            activitySiteReserve.setReserve_person_id(ShiroUtil.getPrincipalProperty("id").toString());
            this.siteReserveService.insert(activitySiteReserve);
        }

        // 查询审核人并生成通知内容
        Sql sql = Sqls.create("""
                select userId,u.loginname,u.username from audit_state_user asu
                left join `user` u on u.id = asu.userId left join audit_state s on s.stateId=asu.stateId $condition
                """);
        // Recipients are the users assigned to the starting state, and only when that state's
        // stateAuditType is "0".
        Cnd cnd = Cnd.NEW();
        cnd.and("asu.stateId", "=", stateCode);
        cnd.and("s.stateAuditType", "=", "0");

        //只有托育机构有限定条件
        if ("infantRoom".equals(moduleName)) {
            // For the infantRoom module, only auditors in the current user's unit are notified.
            String unitId = ShiroUtil.getPrincipalProperty("unitid").toString();
            cnd.and("u.unitid", "=", unitId);
        }

        sql.setCondition(cnd);
        List<Record> list = this.siteReserveService.list(sql);
        // Sends one enterprise WeChat message per auditor, naming all requested days joined with
        // commas. The site is fetched again for each recipient.
        list.forEach(item -> msgApi.sendMsg("""
                %s老师您好！\
                %s老师预约%s日使用%s，\
                请您通过门户网站或企业微信登录智慧工会平台进行审核。\
                """.formatted(
                        item.getString("username"),
                        activitySiteReserve.getReserve_person(),
                        StringUtils.join(days, ","),
                        this.siteInfoService.fetch(activitySiteReserve.getSite_id()).getName()),
                List.of(Map.of("touser", item.getString("loginname"))),
                List.of(Map.of("tool", MsgApi.sendTool.wechat_enterprise.name()))));


        return null;
    }


    /**
     * 查询所有已经开启的场所
     */
    @At
    @ViReturn
    public Object findAllOpenSite(String time, String siteType) {
        // The subquery counts the site's bookings whose state has stateAuditType 3 in the module
        // of the site's type. The optional month filter is appended inside this subquery, before
        // the closing ") count".
        String sqlText = """
                    SELECT asi.*,
                    (select unitname from `user` where username = asi.contact_person limit 1) as unitname,
                    ( SELECT count( 1 ) FROM activity_site_reserve
                     WHERE site_id = asi.id
                      AND reserve_state = (select stateId from audit_state where module = (select moduleName from activity_type where id = asi.typeId) and stateAuditType = 3)   """;
        if (StrUtil.isNotBlank(time)) {
            // The @time parameter is bound only when this clause is appended, which keeps the SQL
            // and its parameters in step.
            sqlText += " AND left(reserve_day, 7) = @time";
        }
        sqlText += """
                 ) count
                FROM activity_site_info asi $condition
                """;

        Sql sql = Sqls.create(sqlText);
        if (StrUtil.isNotBlank(time)) {
            sql.setParam("time", time);
        }

        Cnd cnd = Cnd.NEW();
        // Only sites whose state flag is true are returned.
        cnd.and("state", "=", true);
        if (StrUtil.isNotBlank(siteType)) {
            cnd.and("typeId", "=", siteType);
        }
        sql.setCondition(cnd);

        return this.siteInfoService.list(sql);
    }


    /**
     * 根据关键字查询
     */
    @At
    public Object findUser(String keywords) {
        // Returns at most 30 users whose loginname or username matches the keyword with LIKE. A
        // blank keyword returns the first 30 with no filter.
        Cnd cnd = Cnd.NEW();
        Sql sql = Sqls.create("""
                SELECT ur.username,ur.id,ut.name unit_name,ur.unitid,ur.mobile FROM sys_user ur
                LEFT JOIN sys_unit ut ON ut.id=ur.unitid $condition LIMIT 0,30
                """);

        if (Strings.isNotBlank(keywords)) {
            cnd.where()
                    .orLike("loginname", keywords)
                    .orLike("username", keywords)
            ;
        }
        sql.setCondition(cnd);

        List<Record> list = this.sysUserService.list(sql);
        return Result.success().addData(list);
    }


    /**
     * 查询场所已经预约过的信息
     */
    @At
    @ViReturn
    public Object findReserveInfo(String siteId, String day) {
        Sql sql = Sqls.create("""
                SELECT ar.*,`as`.stateAuditType FROM activity_site_reserve ar
                left join audit_state `as` on ar.reserve_state=`as`.stateId
                $condition
                """);
        // States with stateAuditType 1 in the site's module are gathered so that they can be
        // excluded below.
        String moduleName = this.activityCommonService.findModuleNameByActivityId(siteId);

        Sql stateSql = Sqls.create("""
                select
                    stateId
                from
                    audit_state
                where
                    stateAuditType = 1 and
                    module = @module
                """).setParam("module", moduleName);

        List<Record> list = this.siteReserveService.list(stateSql);
        List<String> stateList = list.stream().map(o -> o.getString("stateId")).collect(Collectors.toList());

        Cnd cnd = Cnd.NEW();
        cnd.and("site_id", "=", siteId);

        // The excluded states apply only when a day is given. Without a day, every booking of the
        // site is returned.
        if (StrUtil.isNotBlank(day)) {
            cnd.and("reserve_day", "=", day);
            cnd.and("reserve_state", "not in ", stateList);
        }

        sql.setCondition(cnd);
        return this.siteReserveService.list(sql);
    }


    /**
     * @desc 添加时校验场所是否占用
     */
    @At
    @ViReturn
    public Object checkReserve(String reserve_day, String start_time, String end_time, String site_id) {
        // Counts the site's bookings on that day that are not in state 40 and whose time range
        // touches the requested one. A non-zero result means the slot is taken.
        Cnd cnd = Cnd.NEW();
        cnd
                .and("site_id", "=", site_id)
                .and("reserve_state", "!=", 40)
                .and("reserve_day", "=", reserve_day);

        // By SQL precedence the group reads as three AND pairs joined by OR: an existing booking
        // that covers the start, one that covers the end, or one that lies inside. For example, an
        // existing 09:00–10:00 booking against a request for 09:30–11:00 matches the first pair.
        // Bounds are inclusive, so a request starting at 10:00 also matches.
        SqlExpressionGroup group = new SqlExpressionGroup();
        group
                .or("start_time", "<=", start_time)
                .and("end_time", ">=", start_time);
        group
                .or("start_time", "<=", end_time)
                .and("end_time", ">=", end_time);
        group
                .or("start_time", ">=", start_time)
                .and("end_time", "<=", end_time);
        cnd.and(group);

        return this.siteReserveService.count(cnd);
    }

    /**
     * 根据预约id查询固定信息
     */
    @At
    @ViReturn
    public Object findOne(String id) {
        // Detail of the whole application that contains this day row, so days and concat_day cover
        // every sibling row.
        ActivitySiteReserve reserve = this.siteReserveService.fetch(id);
        Sql sql = Sqls.create(
                """
                        SELECT
                            asr.*,
                            asi.`name` site_name,
                            ass.`stateName` state_name,
                            ass.stateAuditType,
                            su.username,
                            sm.username smusername,
                            su.sex,
                            su.loginname,
                            count(sqid) days,
                            GROUP_CONCAT(reserve_day order by reserve_day asc) concat_day
                        FROM
                            activity_site_reserve asr
                            LEFT JOIN activity_site_info asi ON asi.id = asr.site_id
                            LEFT JOIN audit_state ass ON ass.stateId = asr.reserve_state
                            LEFT JOIN sys_user su ON su.id = asr.reserve_person_id
                            LEFT JOIN sys_user sm ON sm.id = asr.site_manager_id
                        WHERE
                            asr.sqid = @id
                        group by sqid
                        """).setParam("id", reserve.getSqid());
        Record record = this.siteReserveService.list(sql).get(0);
        // 根据审核列表查询审核
        String auditList = record.getString("auditList");
        if (auditList != null) {
            List<NutMap> nutMaps = Json.fromJsonAsList(NutMap.class, auditList);

            nutMaps.forEach(item -> {
                item.put("auditListName", item.getBoolean("auditState") ? "审核通过" : "审核拒绝");

                Sys_user auditUser = this.sysUserService.fetch(item.getString("auditUser"));
                item.put("auditUserName", auditUser.getUsername());

                item.put("auditUserUnionName", this.sysUnitService.fetch(auditUser.getUnitid()).getName());
                Sql stateNameSql = Sqls.create("select stateName from audit_state where stateId = @stateId")
                        .setParam("stateId", item.getString("stateCode"));
                Record state = this.sysUserService.list(stateNameSql).get(0);
                item.put("auditStateName", state.getString("stateName"));
            });

            record.put("auditListTable", nutMaps);
        } else {
            // An empty list keeps auditListTable present even when there is no audit history.
            record.put("auditListTable", new ArrayList<>());
        }

        // Created here but used only for the site_info query below.
        Cnd cnd = Cnd.NEW();
        String site_id = record.getString("site_id");

        String moduleName = this.activityCommonService.findModuleNameByActivityId(record.getString("site_id"));

        // The same exclusion of stateAuditType 1 states as in findReserveInfo.
        Sql stateSql = Sqls.create("""
                select
                    stateId
                from
                    audit_state
                where
                    stateAuditType = 1 and
                    module = @module
                """).setParam("module", moduleName);

        List<Record> list = this.siteReserveService.list(stateSql);
        List<String> stateList = list.stream().map(o -> o.getString("stateId")).collect(Collectors.toList());

        Sql siteReserveSql = Sqls.create("""
                SELECT
                    ar.*,
                    `as`.stateAuditType
                FROM
                    activity_site_reserve ar
                    left join audit_state `as` on `as`.stateId = ar.reserve_state
                $condition
                """
        );
        cnd
                .and("site_id", "=", site_id)
                .and("reserve_state", "not in", stateList);

        siteReserveSql.setCondition(cnd);

        // site_info lists every non-excluded booking of the site on any day, as the context for
        // this application.
        record.set("site_info", this.siteReserveService.list(siteReserveSql));
        return record;
    }
}
