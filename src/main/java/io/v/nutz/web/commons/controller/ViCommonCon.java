/*
 * Serves lookup lists for front-end selects: enum options, dictionary children, users, campuses,
 * unions, units, clubs, delegations and similar tables. Each endpoint builds either a Cnd or a SQL
 * with a $condition placeholder and hands it to one injected service or straight to a Dao. Some
 * endpoints narrow their result by the Shiro roles or the user id of the current caller. Every
 * shown endpoint only reads data.
 */
package io.v.nutz.web.commons.controller;

import cn.wizzer.framework.base.service.BaseService;

import io.v.nutz.activity.models.ActivityBasicUnit;
import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.jdh.model.zzjg.Jdh_dbt;
import io.v.nutz.service.ViService;
import io.v.nutz.sys.services.SysClubService;
import io.v.nutz.sys.services.SysDictService;
import io.v.nutz.sys.services.SysDqService;
import io.v.nutz.sys.services.SysGdhService;
import io.v.nutz.sys.services.SysUnionService;
import io.v.nutz.sys.services.SysUnitService;
import io.v.nutz.sys.services.SysUserService;
import io.v.nutz.sys.services.SysWelfareUnitService;
import io.v.nutz.util.ShiroUtil;
import io.v.nutz.util.ViResource;

import java.util.ArrayList;

import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.SqlExpressionGroup;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@At("/platform/vi/common")
@Ok("json:full")
public class ViCommonCon {

    /**
     * These constants are parentId values of sys_dict groups. The get...ByDict methods list a
     * group's children that are not disabled, ordered by location.
     */
    public static final String DICT_JC_ID = "d5ef321774874cdbbfca9c6b8e3403f6";
    public static final String DICT_JCGBJS_ID = "66145d71bb7d4bb38ead4115d40be220";
    public static final String DICT_CLUBTYPE_ID = "1f0e6322b28d4b718ff07bd65876fadc";
    public static final String DICT_SPYJS_ID = "ee99a74af42e4fe88ab7b1b414f792c1";
    public static final String DICT_UNION_ID = "25dd6e291d6442e8ab475c603ae7f16d";
    public static final String DICT_CLUB_ID = "c8708f460bcc4fb6951cb3d613cb0296";
    public static final String DICT_SYSTEM_ID = "9abd06610cdb4f7b886fcd4e8c88b5ce";
    public static final String DICT_FILETYPE_ID = "3e99034eb1814891ba4ca7c7be429067";
    @Inject
    private SysDictService sysDictService;
    @Inject
    private BaseService baseService;
    @Inject
    private SysClubService sysClubService;
    @Inject
    private SysDqService sysDqService;
    /**
     * Bound by the bean name Jdh_dbt and used only by getDbt to run its raw SQL.
     */
    @Inject("Jdh_dbt")
    private ViService<Jdh_dbt> dbtService;
    @Inject
    private SysUnionService sysUnionService;
    @Inject
    private SysUnitService sysUnitService;
    @Inject
    private SysWelfareUnitService sysWelfareUnitService;
    @Inject
    private SysUserService sysUserService;
    @Inject
    private SysGdhService sysGdhService;

    @At
    @ViReturn
    public Object enumOptions(String enumName) {
        // An enum name that is not in the registry yields an empty list instead of null.
        if (ViResource.selectEnums.containsKey(enumName)) {
            return ViResource.selectEnums.get(enumName);
        }
        return new ArrayList<>();
    }

    @At
    @ViReturn
    public Object queryUserByIds(String[] ids) {
        // All ids go into a single IN expression, so one query returns every matching user.
        return sysUserService.query(Cnd.NEW().and("id", "in", ids));
    }


    @At
    @ViReturn
    public Object queryUserById(String id) {
        // The id is bound as the @id parameter. The result is always a list of maps, holding one
        // entry when the id exists and none when it does not.
        Sql sql = Sqls.create("select * from `user` where id=@id\n\n").setParam("id", id);
        return sysUserService.listMap(sql);
    }


    @At
    @ViReturn
    public Object getCampus() {
        // Reads sys_dq, renaming its columns to campus_id and campus_name, even though the SQL is
        // run through the unit service.
        return sysUnitService.list(Sqls.create("SELECT\n" +
                "\tdq_id campus_id,\n" +
                "\tdq_name campus_name \n" +
                "FROM\n" +
                "\tsys_dq\n"));
    }

    /**
     * 字典选择 获取字典选项 select、radio、checkbox
     *
     * @param code 字典的编码
     * @return 子字典列表
     */
    @At
    @ViReturn
    public Object dictOptions(String code) {
        return sysDictService.getSubListByCode(code);
    }

    @At
    @ViReturn
    public Object getSystemNameByDict() {
        // Same pattern as getJcByDict, getFileTypeByDict and getClubTypeByDict: only the parent id
        // differs.
        return sysDictService.query(Cnd.where("parentId", "=", DICT_SYSTEM_ID).and("disabled", "=", false).asc("location"));
    }

    @At
    @ViReturn
    public Object dictState(String code) {
        // Dao.fetch returns the first dictionary row with this code, or null when none matches.
        return baseService.dao().fetch("sys_dict", Cnd.where("code", "=", code));
    }


    @At
    @ViReturn
    public Object getJcByDict() {
        return sysDictService.query(Cnd.where("parentId", "=", DICT_JC_ID).and("disabled", "=", false).asc("location"));
    }

    @At
    @ViReturn
    public Object getFileTypeByDict() {
        return sysDictService.query(Cnd.where("parentId", "=", DICT_FILETYPE_ID).and("disabled", "=", false).asc("location"));
    }

    @At
    @ViReturn
    public Object getJcgbJsByDict() {
        // The LEFT JOIN on code adds the id of the role that shares each entry's code. An entry
        // with no such role gets a null roleid, and a code shared by several roles yields one row
        // per role.
        return sysDictService.list(Sqls.create("SELECT\n" +
                "\tdict.id,\n" +
                "\tdict.`name`,\n" +
                "\tdict.`code`,\n" +
                "\trole.id roleid \n" +
                "FROM\n" +
                "\t`sys_dict` dict\n" +
                "\tLEFT JOIN sys_role role ON dict.`code` = role.`code` \n" +
                "WHERE\n" +
                "\tdict.parentId = @pid \n" +
                "\tAND dict.disabled = FALSE \n" +
                "ORDER BY\n" +
                "\tdict.location ASC").setParam("pid", DICT_JCGBJS_ID));
    }

    @At
    @ViReturn
    public Object getSpyJsByDict() {
        // Same query as getJcgbJsByDict, but for the DICT_SPYJS_ID group.
        return sysDictService.list(Sqls.create("SELECT\n" +
                "\tdict.id,\n" +
                "\tdict.`name`,\n" +
                "\tdict.`code`,\n" +
                "\trole.id roleid \n" +
                "FROM\n" +
                "\t`sys_dict` dict\n" +
                "\tLEFT JOIN sys_role role ON dict.`code` = role.`code` \n" +
                "WHERE\n" +
                "\tdict.parentId = @pid \n" +
                "\tAND dict.disabled = FALSE \n" +
                "ORDER BY\n" +
                "\tdict.location ASC").setParam("pid", DICT_SPYJS_ID));
    }

    @At
    @ViReturn
    public Object welfareUnits() {
        return sysWelfareUnitService.query(Cnd.orderBy().asc("welfare_unit_code"));
    }

    @At
    @ViReturn
    public Object unitsByWelfareUnit(String welfareUnitId) {
        // A blank welfareUnitId lists every unit. Both branches sort by id.
        if (Strings.isBlank(welfareUnitId)) {
            return sysUnitService.query(Cnd.orderBy().asc("id"));
        }
        return sysUnitService.query(Cnd.where("welfareUnitId", "=", welfareUnitId).asc("id"));
    }

    @At
    @ViReturn
    public Object getDbt(String jdhId) {
        // Rows are ordered by the code of the dictionary entry whose name equals dbtname. A
        // delegation with no such entry sorts by a null code, and a name held by several entries
        // repeats that delegation's row.
        Sql sql = Sqls.create("SELECT\n" +
                "\tdbt.*\n" +
                "FROM\n" +
                "\tjdh_dbt dbt\n" +
                "\tLEFT JOIN sys_dict dict ON dict.`name` = dbt.dbtname\n" +
                "WHERE\n" +
                "\tdbt.jdhid = @jdhid\n" +
                "ORDER BY\n" +
                "\tdict.`code`\n").setParam("jdhid", jdhId);
        return dbtService.list(sql);
    }

    @At
    @ViReturn
    public Object unions(String delegationId) {
        // A blank delegationId lists every union by unioncode.
        if (Strings.isBlank(delegationId)) {
            return sysUnionService.query(Cnd.orderBy().asc("unioncode"));
        } else {
            Cnd cnd = Cnd.NEW();
            Sql sql = Sqls.create("SELECT\n" +
                    "\tdbt.id dbtid,\n" +
                    "\tdbt.dbtname,\n" +
                    "\tuni.*\n" +
                    "FROM\n" +
                    "\tsys_union uni\n" +
                    "\tLEFT JOIN jdh_dbt_zcfgh zc ON zc.fghid = uni.id\n" +
                    "\tLEFT JOIN jdh_dbt dbt ON zc.dbtid = dbt.id $condition\n");
            // Filtering on zc.dbtid keeps only unions that have a link row for this delegation.
            // Grouping by uni.id returns each such union once.
            cnd.and("zc.dbtid", "=", delegationId).groupBy("uni.id").asc("uni.unioncode");
            sql.setCondition(cnd);
            return sysUnionService.listEntity(sql);
        }
    }

    @At
    @ViReturn
    public Object unionList(String unionId) {
        if (Strings.isBlank(unionId)) {
            return sysUnionService.query(Cnd.orderBy().asc("unioncode"));
        } else {
            Cnd cnd = Cnd.NEW();
            Sql sql = Sqls.create("SELECT\n" +
                    "\tdbt.id dbtid,\n" +
                    "\tdbt.dbtname,\n" +
                    "\tuni.*\n" +
                    "FROM\n" +
                    "\tsys_union uni\n" +
                    "\tLEFT JOIN jdh_dbt_zcfgh zc ON zc.fghid = uni.id\n" +
                    "\tLEFT JOIN jdh_dbt dbt ON zc.dbtid = dbt.id $condition\n");
            // Only non-sysadmin callers are limited to the requested union. A sysadmin with a
            // non-blank unionId gets every union joined to its delegation rows, one row per union
            // after grouping.
            if (!ShiroUtil.hasAnyRoles("sysadmin")) {
                cnd.and("uni.id", "=", unionId);
            }
            cnd.groupBy("uni.id");
            cnd.asc("uni.unioncode");
            sql.setCondition(cnd);
            return sysUnionService.listEntity(sql);
        }
    }

    @At
    @ViReturn
    public Object clubs() {
        return sysClubService.query(Cnd.orderBy().asc("code"));
    }

    @At
    @ViReturn
    public Object getClubsByRole() {
        Cnd cnd = Cnd.NEW();
        Sql sql = Sqls.create("SELECT\n" +
                " club.id as stid,\n" +
                " role.userId,\n" +
                " club.`name`,\n" +
                " club.`code`\n" +
                "FROM\n" +
                " sys_club club\n" +
                " LEFT JOIN  `sys_user_role` role ON club.id = role.stid\n" +
                "$condition\n");
        // For non-sysadmin callers, only clubs where the current user holds this role through a
        // matching sys_user_role row remain. Clubs with isjs true are excluded for every caller.
        if (!ShiroUtil.hasRole("sysadmin")) {
            cnd.and("role.roleId", "=", "c17d7a777dd24d36b4b268037b959faf");
            cnd.and("role.userId", "=", ShiroUtil.getUserId());
        }
        cnd.and("club.isjs", "=", false);
        cnd.groupBy("club.id");
        cnd.asc("club.`code`");
        sql.setCondition(cnd);
        return sysUserService.listMap(sql);
    }

    @At
    @ViReturn
    public Object getClubTypeByDict() {
        return sysDictService.query(Cnd.where("parentId", "=", DICT_CLUBTYPE_ID).and("disabled", "=", false).asc("location"));
    }

    @At
    @ViReturn
    public Object units(String unionId) {
        if (Strings.isBlank(unionId)) {
            // Units come from unit_union. Only level-2 units are returned, optionally narrowed to
            // one union.
            return sysUnitService.dao().query("unit_union", Cnd.where("unitlevel", "=", 2).asc("id"));
        }
        return sysUnitService.dao().query("unit_union", Cnd.where("unionid", "=", unionId).and("unitlevel", "=", 2).asc("id"));
    }


    @At
    @ViReturn
    public Object unionUnits() {
        // A caller holding any role in this comma-separated list gets an empty list. Every other
        // caller gets the level-2 units of their own union through units.
        if (ShiroUtil.hasAnyRoles("sysadmin,A06,H05,H03")) {
            return new ArrayList<>();
        }
        return units(Vi.getUnionId());
    }

    @At
    @ViReturn
    public Object searchUser(String query, String unionid, String unitid, String sex, Boolean ishy) {
        Sql sql = Sqls.create("SELECT\n" +
                " u.id,\n" +
                " u.username,\n" +
                " u.loginname,\n" +
                " u.mobile,\n" +
                " u.email,\n" +
                " u.sex,\n" +
                " unit.`name` unitname,\n" +
                " un.unionname\n" +
                "FROM\n" +
                " sys_user u\n" +
                " LEFT JOIN sys_unit unit ON u.unitid = unit.id\n" +
                " LEFT JOIN sys_union un ON unit.unionid = un.id\n" +
                "$condition\n");
        Cnd cnd = Cnd.NEW();
        // Each given filter is ANDed onto the condition. The query text is a LIKE match on
        // username or login name, grouped so that the OR does not leak into the other filters.
        if (Strings.isNotBlank(query)) {
            SqlExpressionGroup group = new SqlExpressionGroup();
            group.orLike("u.username", query);
            group.orLike("u.loginname", query);
            cnd.and(group);
        }
        if (Strings.isNotBlank(unionid)) {
            cnd.and("unit.unionid", "=", unionid);
        }
        if (Strings.isNotBlank(unitid)) {
            cnd.and("u.unitid", "=", unitid);
        }
        if (Strings.isNotBlank(sex)) {
            cnd.and("u.sex", "=", sex);
        }
        // A null or false ishy adds no filter. Only true restricts the result to rows with sfhy =
        // 1.
        if (ishy != null && ishy) {
            cnd.and("u.sfhy", "=", 1);
        }
        sql.setCondition(cnd);
        // Returns only the first page of 50 users, whatever the number of matches.
        return sysUserService.listPage(1, 50, sql);
    }

    @At
    @ViReturn
    public Object getTaType() {
        // Returns all ta_type rows, ordered by location.
        return baseService.dao().query("ta_type", Cnd.NEW().asc("location"));
    }

    @At
    @ViReturn
    public Object getGdh(Boolean open) {
        // The open flag is passed as given, and results are sorted oldest first by create_time.
        return sysGdhService.query(Cnd.where("open", "=", open).asc("create_time"));
    }


    /**
     * 获取三级联动联盟
     */
    @At
    @ViReturn
    public Object getActivityUnions() {
        // Returns every union without filtering or explicit ordering.
        return sysUnionService.query();
    }

    /**
     * 获取三级联动基层工会
     */
    @At
    @ViReturn
    public Object getActivityUnits(String unionId) {
        // Same filters as units, but reads the rows mapped by ActivityBasicUnit instead of the
        // unit_union table.
        if (Strings.isBlank(unionId)) {
            return sysUnitService.dao().query(ActivityBasicUnit.class, Cnd.where("unitlevel", "=", 2).asc("id"));
        }
        return sysUnitService.dao().query(ActivityBasicUnit.class, Cnd.where("unionid", "=", unionId).and("unitlevel", "=", 2).asc("id"));
    }
}
