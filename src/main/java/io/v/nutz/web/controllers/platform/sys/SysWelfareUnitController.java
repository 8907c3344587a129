/*
 * Serves a management page and JSON endpoints for welfare units, which are rows of
 * sys_welfare_unit. Two link tables tie other records to a unit: sys_user_role rows carrying the
 * unit id and one fixed role id, and sys_unit.welfareUnitId. The endpoints list units as a tree or
 * as a page, add, edit and delete units, and replace those links for one unit. They also page
 * welfare_member rows. Each JSON method catches any exception and returns Result.error(). The
 * paging methods take filter and sort column names from the request and use them only when they
 * pass isColumnName.
 */
package io.v.nutz.web.controllers.platform.sys;

import cn.wizzer.framework.base.Result;

import io.v.nutz.base.utils.PageUtil;
import io.v.nutz.sys.models.Sys_welfare_unit;
import io.v.nutz.sys.services.SysRoleService;
import io.v.nutz.sys.services.SysUnitService;
import io.v.nutz.sys.services.SysUserService;
import io.v.nutz.sys.services.SysWelfareUnitService;
import io.v.nutz.web.commons.utils.ShiroUtil;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.SqlExpressionGroup;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.json.Json;
import org.nutz.lang.Strings;
import org.nutz.log.Log;
import org.nutz.log.Logs;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

import java.util.regex.Pattern;

@IocBean
@At("/platform/sys/welfare/unit/mange")
@Ok("json:full")
public class SysWelfareUnitController {

    private static final Log log = Logs.get();

    /**
     * Matches one identifier, optionally qualified by one alias: "welfare_unit_code" and
     * "u.unitid" match, but "a.b.c" or "name desc" do not.
     */
    private static final Pattern COLUMN_NAME = Pattern.compile("^[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?$");

    @Inject
    private SysWelfareUnitService sysWelfareUnitService;
    @Inject
    private SysUnitService sysUnitService;
    @Inject
    private SysUserService sysUserService;
    @Inject
    private SysRoleService sysRoleService;

    @At("")
    @Ok("beetl:/platform/sys/welfare/unitMange.html")
    @RequiresPermissions("sys.welfare.unit")
    public void index() {

    }

    /**
     * For roles sysadmin or A06, the root's childrens holds every unit ordered by code. For H05 it
     * holds only the units linked to the current user through the fixed role id. For a user with
     * neither role, the root comes back with only its name set.
     */
    @At
    public Object WelfareUnitTree() {
        try {
            Record record = new Record();
            record.set("welfare_unit_name", "福利单位");
            if (ShiroUtil.hasAnyRoles(new String[]{"sysadmin", "A06"})) {
                record.set("sysadmin", true);
                record.set("childrens", sysWelfareUnitService.query(Cnd.NEW().asc("welfare_unit_code")));
            } else if (ShiroUtil.hasAnyRoles(new String[]{"H05"})) {
                record.set("sysadmin", false);
                // GROUP BY sur.unitid merges repeated role rows for the same unit, so each unit is
                // listed once.
                Sql sql = Sqls.create("SELECT swu.* from sys_user_role sur left join sys_welfare_unit swu on sur.unitid = swu.id \n" +
                                      "WHERE sur.userId = @userid  and sur.roleId = @roleid GROUP BY sur.unitid")
                        .setParam("userid", ShiroUtil.getPrincipalProperty("id"))
                        .setParam("roleid", "bfd195fe366e4f308230259bbe3ca9b8");
                record.set("childrens", sysWelfareUnitService.list(sql));
            }
            return Result.success().addData(record);
        } catch (Exception e) {
            log.error(e);
            return Result.error();
        }
    }

    @At
    public Object pageData(String searchName, String searchKeyword, int pageNumber, int pageSize, String pageOrderName, String pageOrderBy) {
        try {
            // Each user linked to the unit under the fixed role becomes "username（loginname）", and
            // GROUP_CONCAT joins these with commas into fzr. The condition is placed after the
            // joins, so the WHERE, the GROUP BY swu.id and the ORDER BY all come from cnd.
            Sql sql = Sqls.create("SELECT\n" +
                                  "\tswu.*,\n" +
                                  "\tGROUP_CONCAT( CONCAT( fzr.username, '（', fzr.loginname, '）')) fzr\n" +
                                  "FROM\n" +
                                  "\tsys_welfare_unit swu\n" +
                                  "\tLEFT JOIN sys_user_role sur ON swu.id = sur.unitid \n" +
                                  "\tAND sur.roleId = @ghfzrrole\n" +
                                  "\tLEFT JOIN sys_user fzr ON sur.userId = fzr.id $condition");
            sql.setParam("ghfzrrole", "bfd195fe366e4f308230259bbe3ca9b8");
            Cnd cnd = Cnd.NEW();
            // Without this grouping the aggregate would fold all units into one row; grouping
            // gives one row per unit.
            cnd.groupBy("swu.id");
            // If the name or keyword is blank, or the name fails the pattern, the filter is
            // dropped silently rather than raising an error.
            if (Strings.isNotBlank(searchName) && Strings.isNotBlank(searchKeyword) && isColumnName(searchName)) {
                cnd.and(searchName, "like", "%" + searchKeyword + "%");
            }
            // A missing or rejected sort column falls back to ascending welfare_unit_code.
            if (Strings.isNotBlank(pageOrderName) && Strings.isNotBlank(pageOrderBy) && isColumnName(pageOrderName)) {
                cnd.orderBy(pageOrderName, PageUtil.getOrder(pageOrderBy));
            } else {
                cnd.asc("welfare_unit_code");
            }

            sql.setCondition(cnd);
            return Result.success().addData(sysWelfareUnitService.listPage(pageNumber, pageSize, sql));
        } catch (Exception e) {
            log.error(e);
            return Result.error();
        }
    }

    @At
    public Object doAddWelfareUnit(Sys_welfare_unit sysWelfareUnit) {
        try {
            sysWelfareUnitService.insert(sysWelfareUnit);
            return Result.success();
        } catch (Exception e) {
            log.error(e);
            return Result.error();
        }
    }

    @At
    public Object editWelfareUnit(String id) {
        try {
            return Result.success().addData(sysWelfareUnitService.fetch(id));
        } catch (Exception e) {
            log.error(e);
            return Result.error();
        }
    }

    @At
    public Object doEditWelfareUnit(Sys_welfare_unit sysWelfareUnit) {
        try {
            // Null fields on the bound object leave their columns unchanged, so a form that omits
            // a field does not blank it.
            sysWelfareUnitService.updateIgnoreNull(sysWelfareUnit);
            return Result.success();
        } catch (Exception e) {
            log.error(e);
            return Result.error();
        }
    }

    @At
    public Object doDeleteWelfareUnit(String id) {
        try {
            // After the unit row is deleted, the sys_unit rows pointing at it get a null
            // welfareUnitId, and its role links are removed. The three writes run as separate
            // calls.
            sysWelfareUnitService.delete(id);
            sysWelfareUnitService.update("sys_unit", Chain.make("welfareUnitId", null), Cnd.where("welfareUnitId", "=", id));
            sysWelfareUnitService.clear("sys_user_role", Cnd.where("unitid", "=", id).and("roleid", "=", "bfd195fe366e4f308230259bbe3ca9b8"));
            return Result.success();
        } catch (Exception e) {
            log.error(e);
            return Result.error();
        }
    }

    @At
    public Object getUserAndFzr(String id) {
        try {
            // sql returns every user whose sys_unit belongs to the welfare unit. sql1 returns the
            // same set, restricted to users who have any sys_user_role row with the fixed role id.
            // The result's data holds the first list and value holds the second.
            Sql sql = Sqls.create("SELECT u.id,u.username,u.loginname,CONCAT(u.username,'（',u.loginname,'）') name from sys_user u left join sys_unit un on u.unitid=un.id  WHERE un.welfareUnitId = @id")
                    .setParam("id", id);
            Sql sql1 = Sqls.create("SELECT u.id,u.username,u.loginname,CONCAT(u.username,'（',u.loginname,'）') name from sys_user u left join sys_unit un on u.unitid=un.id left join sys_user_role sur on u.id = sur.userId and sur.roleId = @roleid  WHERE un.welfareUnitId = @id \n" +
                                   "and sur.userId is not null")
                    .setParam("id", id).setParam("roleid", "bfd195fe366e4f308230259bbe3ca9b8");
            return Result.success().addData(Record.create().set("data", sysWelfareUnitService.list(sql)).set("value", sysWelfareUnitService.list(sql1)));
        } catch (Exception e) {
            return Result.error();
        }
    }

    @At
    public Object doEditFzr(String welfare_unit_id, String userids) {
        try {
            // Replaces the links rather than merging them. Old rows for this unit and role are
            // cleared, then one row is inserted per id. For example, '["u1","u2"]' leaves two
            // rows, and "[]" leaves none. Both caches are cleared only after all the writes
            // succeed.
            sysWelfareUnitService.clear("sys_user_role", Cnd.where("unitid", "=", welfare_unit_id).and("roleid", "=", "bfd195fe366e4f308230259bbe3ca9b8"));
            for (String id : Json.fromJsonAsList(String.class, userids)) {
                sysWelfareUnitService.insert("sys_user_role", Chain.make("roleid", "bfd195fe366e4f308230259bbe3ca9b8").
                        add("userid", id).add("unitid", welfare_unit_id));
            }
            sysUserService.clearCache();
            sysRoleService.clearCache();
            return Result.success();
        } catch (Exception e) {
            log.error(e);
            return Result.error();
        }
    }

    //福利单位里会员
    @At
    public Object hyPageData(String unitid, String welfare_unit_id, String searchName, String searchKeyword, int pageNumber, int pageSize, String pageOrderName, String pageOrderBy) {
        try {
            Sql sql = Sqls.create("SELECT\n" +
                                  "\tu.id,\n" +
                                  "\tu.username,\n" +
                                  "\tu.loginname,\n" +
                                  "\tu.sex,\n" +
                                  "\tu.unitname,\n" +
                                  "\tu.mobile \n" +
                                  "FROM\n" +
                                  "\twelfare_member u\n" +
                                  "$condition\n" +
                                  "");
            Cnd cnd = Cnd.NEW();
            // Members are always restricted to the given welfare unit; unitid narrows the list
            // further only when it is non-blank.
            cnd.and("u.welfareUnitId", "=", welfare_unit_id);
            if (Strings.isNotBlank(unitid)) {
                cnd.and("u.unitid", "=", unitid);
            }
            if (Strings.isNotBlank(searchName) && Strings.isNotBlank(searchKeyword) && isColumnName(searchName)) {
                cnd.and(searchName, "like", "%" + searchKeyword + "%");
            }
            if (Strings.isNotBlank(pageOrderName) && Strings.isNotBlank(pageOrderBy) && isColumnName(pageOrderName)) {
                cnd.orderBy(pageOrderName, PageUtil.getOrder(pageOrderBy));
            } else {
                cnd.asc("u.unitid");
            }
            sql.setCondition(cnd);
            return Result.success().addData(sysWelfareUnitService.listPage(pageNumber, pageSize, sql));
        } catch (Exception e) {
            log.error(e);
            return Result.error();
        }
    }

    //获取福利单位下的二级单位
    @At
    public Object getUnitsByWelfareUnit(String welfare_unit_id) {
        try {

            // Only level-2 sys_unit rows already assigned to this welfare unit are returned.
            return Result.success().addData(sysUnitService.query(Cnd.where("welfareUnitId", "=", welfare_unit_id).and("unitlevel", "=", 2)));
        } catch (Exception e) {
            return Result.error();
        }
    }

    @At
    public Object getDwAndZcdw(String welfare_unit_id) {
        try {
            // Candidates are level-2 units that are unassigned (a null or empty welfareUnitId) or
            // already assigned to this unit. data holds all candidates and value holds the current
            // assignments.
            SqlExpressionGroup group = new SqlExpressionGroup();
            group.and("welfareUnitId", "is", null).or("welfareUnitId", "=", "").or("welfareUnitId", "=", welfare_unit_id);
            return Result.success().addData(Record.create().set("data",
                    sysUnitService.query(
                            Cnd.where("unitlevel", "=", 2).and(group)
                    )).set("value", sysUnitService.query(Cnd.where("welfareUnitId", "=", welfare_unit_id).and("unitlevel", "=", 2))));
        } catch (Exception e) {
            return Result.error();
        }
    }

    @At
    public Object doEditZcdw(String welfare_unit_id, String unitids) {
        try {
            // Every unit is detached from this welfare unit first, then each id in the JSON array
            // is reattached. An id that matches no row updates nothing, and an empty array leaves
            // the welfare unit with no units.
            sysUnitService.execute(Sqls.create("UPDATE sys_unit set welfareUnitId = null WHERE welfareUnitId = @id").setParam("id", welfare_unit_id));
            for (String id : Json.fromJsonAsList(String.class, unitids)) {
                sysUnitService.update(Chain.make("welfareUnitId", welfare_unit_id), Cnd.where("id", "=", id));
            }
            return Result.success();
        } catch (Exception e) {
            log.error(e);
            return Result.error();
        }
    }

    /**
     * Callers check that the name is not blank before calling, so a null name never reaches the
     * matcher.
     */
    private static boolean isColumnName(String name) {
        return COLUMN_NAME.matcher(name).matches();
    }
}
