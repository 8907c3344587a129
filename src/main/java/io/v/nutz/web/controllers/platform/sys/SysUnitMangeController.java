/*
 * Serves the admin pages for a tree of organisational units, where each unit points to its parent
 * through parentId and its parent carries a hasChildren flag. The add, delete and sync actions
 * keep that flag current and publish change events through SysCommonDataChangeCenter. The rest of
 * the controller assigns users to unit-related roles by writing Sys_user_role rows. Each
 * assignment replaces the old set: it clears the matching rows, then inserts the new ones. Those
 * rows link to a unit either directly through unitId or through a ProposalUndertake record
 * referenced by cbdwid, and several endpoints choose between two fixed role ids by an integer
 * type.
 */
package io.v.nutz.web.controllers.platform.sys;

import cn.hutool.core.bean.BeanUtil;
import cn.wizzer.framework.base.Result;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.event.SysCommonDataChangeCenter;
import io.v.nutz.base.event.SysCommonDataChangeType;
import io.v.nutz.dao.CndPlus;
import io.v.nutz.data.constant.SourceData;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.proposal.models.ProposalConfig;
import io.v.nutz.proposal.models.ProposalUndertake;
import io.v.nutz.service.AsyncService;
import io.v.nutz.service.ViService;
import io.v.nutz.sys.models.Sys_unit;
import io.v.nutz.sys.models.Sys_user_role;
import io.v.nutz.sys.services.SysUnitClassService;
import io.v.nutz.sys.services.SysUserService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.Daos;
import org.nutz.ioc.aop.Aop;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Lang;
import org.nutz.lang.Strings;
import org.nutz.lang.util.NutMap;
import org.nutz.log.Log;
import org.nutz.log.Logs;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;

@IocBean
@At("/platform/sys/unit")
@RequiresAuthentication
@Ok("json:full")
public class SysUnitMangeController {

    private final static Log log = Logs.get();

    /**
     * Accepts a bare identifier or a table-qualified one, so "u.username" matches and "u.name
     * desc" does not. findPersonByUnitId uses it to gate the user-supplied search column, because
     * that name becomes a column in the generated condition.
     */
    private static final Pattern COLUMN_NAME = Pattern.compile("^[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?$");

    @Inject("Sys_unit")
    private ViService<Sys_unit> sysUnitService;

    @Inject
    private SysUnitClassService sysUnitClassService;

    @Inject
    private SysUserService sysUserService;

    @Inject
    private Dao dao;

    @Inject
    private AsyncService asyncService;

    @At("")
    @Ok("beetl:/platform/sys/unit/unitMange.html")
    @RequiresPermissions("sys.manager.unit")
    public void index() {
    }

    @At
    @ViReturn
    @RequiresPermissions("sys.manager.unit")
    public Object dataUpdate() {
        // Mirrors the unit list from SourceData into the table. An id already present is updated
        // without touching null fields, and a new id is inserted, with an UPDATE or INSERT event
        // published for each.
        List<Sys_unit> sys_units = sysUnitService.query();
        // Holds the ids present before the sync. contains scans this list linearly, once for each
        // source unit.
        List<String> existingIds = sys_units.stream().map(v -> v.getId()).collect(Collectors.toList());
        List<Sys_unit> units = SourceData.units();
        for (Sys_unit unit : units) {
            if (existingIds.contains(unit.getId())) {
                sysUnitService.updateIgnoreNull(unit);
                SysCommonDataChangeCenter.publish(SysCommonDataChangeType.UPDATE, Sys_unit.class, unit.getId());
            } else {
                // beanToMap copies every bean property. "child" is removed because it holds the
                // nested sub-unit list that child() fills in for the tree view, not a stored
                // column.
                Map<String, Object> beanMap = BeanUtil.beanToMap(unit);
                beanMap.remove("child");
                sysUnitService.insert("sys_unit", Chain.from(beanMap));
                SysCommonDataChangeCenter.publish(SysCommonDataChangeType.INSERT, Sys_unit.class, unit.getId());
            }
        }
        // Re-queries after the sync so that newly inserted units are checked too. This runs one
        // count per unit, and it only ever raises hasChildren to true, never clears it.
        List<Sys_unit> allUnits = sysUnitService.query();
        allUnits.forEach(v -> {
            if (sysUnitService.count(Cnd.where("parentId", "=", v.getId())) > 0) {
                v.setHasChildren(true);
                sysUnitService.update(v);
            }
        });
        return null;
    }

    /**
     * Maps a role type string to a role id. Only "unitDwsj" is recognised; any other value yields
     * null.
     */
    private static String getOtherRoleByType(String type) {
        if (type.equals("unitDwsj")) {
            return "428969eb99ff4b76883d83f847ee96a5";
        }
        return null;
    }

    @At
    @ViReturn
    @RequiresPermissions("sys.manager.unit")
    public Object pageData(String parentId, PageForm pageForm) {
        // Pages the units whose parentId matches, using the page number and size carried in
        // pageForm.
        CndPlus cnd = CndPlus.create();
        cnd.andExcludeEmpty("parentId", "=", parentId);
        return sysUnitService.list(pageForm, cnd);
    }

    @At
    @ViReturn
    @RequiresPermissions("sys.manager.unit")
    public Object findOne(String id) {
        return sysUnitService.fetch(id);
    }

    @At
    @ViReturn
    @RequiresPermissions("sys.manager.unit")
    @Aop("txREAD_COMMITTED")
    public Object doAdd(Sys_unit sys_unit) {
        // The unit code becomes the primary key, so code "1001" gives id "1001". That makes the
        // unitcode uniqueness check below also the id uniqueness check.
        sys_unit.setId(sys_unit.getUnitcode());
        if (sysUnitService.count(Cnd.where("unitcode", "=", sys_unit.getUnitcode())) > 0) {
            return Result.error("单位代码已存在");
        }
        // Marks the parent as having children before the insert. Under the transaction
        // interceptor, both writes roll back together if the insert fails.
        sysUnitService.update(Chain.make("hasChildren", true), Cnd.where("id", "=", sys_unit.getParentId()));
        sysUnitService.insert(sys_unit);
        SysCommonDataChangeCenter.publish(SysCommonDataChangeType.INSERT, Sys_unit.class, sys_unit.getId());
        return null;
    }

    @At
    @ViReturn
    @RequiresPermissions("sys.manager.unit")
    @Aop("txREAD_COMMITTED")
    public Object doEdit(Sys_unit sys_unit) {
        // Excludes the unit's own row, so saving a unit with its code unchanged does not count as
        // a duplicate.
        if (sysUnitService.count(Cnd.where("unitcode", "=", sys_unit.getUnitcode()).and("id", "!=", sys_unit.getId())) > 0) {
            return Result.error("单位代码已存在");
        }
        // opAt is stored as the epoch milliseconds rendered as a string.
        sys_unit.setOpAt(String.valueOf(System.currentTimeMillis()));
        // This is a full update, unlike the updateIgnoreNull that dataUpdate uses.
        sysUnitService.update(sys_unit);
        SysCommonDataChangeCenter.publish(SysCommonDataChangeType.UPDATE, Sys_unit.class, sys_unit.getId());
        return null;
    }

    /**
     * Removes a subtree depth-first. For A→B→C, delete(A) recurses into B, then into C. C has no
     * children, so it is deleted first, and the DELETE events come out as C, B, A. After
     * recursing, clear removes any rows still pointing at id, then the unit itself goes.
     */
    private void delete(String id) {
        Cnd cnd = Cnd.where("parentId", "=", id);
        List<Sys_unit> units = sysUnitService.query(cnd);
        for (Sys_unit unit : units) {
            delete(unit.getId());
        }
        sysUnitService.clear(cnd);
        sysUnitService.delete(id);
        SysCommonDataChangeCenter.publish(SysCommonDataChangeType.DELETE, Sys_unit.class, id);
    }

    @At
    @ViReturn
    @RequiresPermissions("sys.manager.unit")
    @Aop("txREAD_COMMITTED")
    public Object doDelete(String id) {
        Sys_unit unit = sysUnitService.fetch(id);
        // Counts the remaining siblings. If the parent has two children, deleting one leaves a
        // count of 1 and hasChildren stays true. Deleting an only child gives 0 and sets it to
        // false.
        int count = sysUnitService.count(Cnd.where("parentId", "=", unit.getParentId()).and("id", "!=", id));
        sysUnitService.update(Chain.make("hasChildren", count > 0), Cnd.where("id", "=", unit.getParentId()));
        delete(id);
        // Removes undertake records only for the deleted unit's own code, not for descendants
        // removed by delete().
        dao.clear(ProposalUndertake.class, Cnd.where("unitCode", "=", unit.getUnitcode()));
        return null;
    }

    @At
    @RequiresPermissions("sys.manager.unit")
    public Object getUnitTreeData() {
        try {
            List list = new ArrayList();
            // The tree root is the unit with id "0". Any exception is printed and turned into a
            // generic error Result instead of a thrown error.
            Sys_unit school = sysUnitService.fetch("0");
            school.setChild(child(school.getId()));
            list.add(school);
            return Result.success().addData(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result.error("获取单位信息失败");
    }

    /**
     * Builds the subtree below parentId with one query per node, recursing as deep as the tree
     * goes. Leaves get an empty list.
     */
    private List<Sys_unit> child(String parentId) {
        List<Sys_unit> units = sysUnitService.query(Cnd.where("parentId", "=", parentId));
        units.forEach(unit -> {
            unit.setChild(child(unit.getId()));
        });
        return units;
    }


    @At
    @Ok("json")
    @RequiresPermissions("sys.manager.unit")
    public Object getUnit2() {
        try {
            // Returns the level-2 units ordered by location. The method's @Ok("json") overrides
            // the class-level json:full.
            return Result.success().addData(sysUnitService.query(Cnd.where("unitlevel", "=", 2).asc("location")));
        } catch (Exception e) {
            return Result.error();
        }
    }

    @At
    @ViReturn
    @RequiresPermissions("sys.manager.unit")
    public Object findPersonByUnitId(PageForm pageForm, @Param("unitId") String unitId, @Param("threeUnitId") String threeUnitId) {
        // 返回结构

        NutMap map = new NutMap();
        // The role join is restricted in its ON clause to the single role bound to @roleId. Users
        // without that role still appear, with roleName falling back to the default label and
        // roleCode left null. $condition is replaced by the Cnd set below.
        Sql userSql = Sqls.create("select\n" +
                "    u.id,\n" +
                "    u.username,\n" +
                " \tu.loginname,\n" +
                " \tu.sex,\n" +
                " \tu.mobile,\n" +
                " \tu.member,\n" +
                " \tIFNULL( r.NAME, '普通用户' ) AS roleName,\n" +
                " \tr.code as roleCode\n" +
                "from `user` u\n" +
                "LEFT JOIN sys_user_role sur on sur.userId = u.id and sur.roleId = @roleId\n" +
                "LEFT JOIN sys_role r on r.id = sur.roleId\n" +
                "$condition\n");

        userSql.setParam("roleId", "dd35baa967f84bcca823ec7e72be2ec8");
        Cnd cnd = Cnd.NEW();
        // Grouping by user id collapses a user to one row if the joins match several.
        cnd.groupBy("u.id");
        // andEX skips the condition when unitId is null or empty, which makes the query list users
        // from every unit.
        cnd.andEX("u.unitid", "=", unitId);
        // The search is applied only when both the column name and the keyword are non-blank and
        // the name matches COLUMN_NAME. Otherwise it is silently dropped.
        if (Strings.isNotBlank(pageForm.getSearchName()) && Strings.isNotBlank(pageForm.getSearchKeyword())
                && COLUMN_NAME.matcher(pageForm.getSearchName().trim()).matches()) {
            cnd.where().andLike(pageForm.getSearchName().trim(), pageForm.getSearchKeyword());
        }
        // In MySQL, NULL sorts last under DESC, so holders of the joined role come first, followed
        // by everyone else ordered by member ascending.
        cnd.desc("r.code");
        cnd.asc("member");
        userSql.setCondition(cnd);
        map.setv("userList", sysUserService.listPageMap(pageForm.getPageNumber(), pageForm.getPageSize(), userSql));
        return map;
    }

    @At
    @ViReturn
    @RequiresPermissions("sys.manager.unit")
    public Object findProposalPersonByUnitId(PageForm pageForm, @Param("unitId") String unitId, Integer type) {
        // Because the role test sits in the ON clause of the undertake join, a row with another
        // role leaves pu null and is then removed by the WHERE on pu.unitCode. In effect, only
        // users holding the selected role for that unit's undertake are returned.
        Sql sql = Sqls.create("SELECT\n" +
                "\tu.username,\n" +
                "\tu.loginname,\n" +
                "\tu.sex,\n" +
                "\tu.mobile\n" +
                "FROM\n" +
                "\tsys_user_role sur\n" +
                "\tLEFT JOIN proposal_undertake pu ON pu.id = sur.cbdwid\n" +
                "\tAND sur.roleId = @roleId\n" +
                "\tleft join sys_user u on u.id = sur.userId\n" +
                "\twhere pu.unitCode = @unitId\n");
        // type 1 selects one role id, and any other value selects the other. The same pair recurs
        // in the endpoints below.
        sql.setParam("roleId", type == 1 ? "153cba3fb88b4c88b7c1002f0eb63749" : "2b17b5d68c754914b4637dddb66ea4ed");
        sql.setParam("unitId", unitId);
        return sysUnitService.listPageMap(pageForm.getPageNumber(), pageForm.getPageSize(), sql);
    }

    @At
    @ViReturn
    @RequiresPermissions("sys.manager.unit")
    public Object findProposalAdminAndPublicUser(@Param("unitId") String unitId, Integer type) {
        // Fetches the first ProposalConfig row. With type 1, the public-user list comes from the
        // configured school-leader unit instead of the requested unit.
        ProposalConfig config = sysUnitService.dao().fetch(ProposalConfig.class);
        String schoolLeaderUnitCode = config.getSchoolLeaderUnitCode();
        Sql publicUserSql = Sqls.create("SELECT\n" +
                "\tsu.id,\n" +
                "\tCONCAT( su.username, '（', su.loginname, '）', '- ', un.`name` ) `name`\n" +
                "FROM\n" +
                "\tsys_user su\n" +
                "\tLEFT JOIN sys_unit un ON un.id = su.unitid\n" +
                "WHERE\n" +
                "    su.unitid = @unitId\n")
                .setParam("unitId", type == 1 ? schoolLeaderUnitCode : unitId);
        List<NutMap> publicUsers = sysUnitService.listMap(publicUserSql);

        Sql adminUserSql = Sqls.create("SELECT\n" +
                "\tsu.id,\n" +
                "\tsu.username\n" +
                "FROM\n" +
                "\tsys_user su\n" +
                "\tLEFT JOIN sys_user_role sur ON sur.userId = su.id\n" +
                "\tLEFT JOIN proposal_undertake pun ON pun.id = sur.cbdwid\n" +
                " $condition\n");
        // andEX drops empty values, so an empty unitId leaves only the role filter.
        Cnd adminCnd = Cnd.NEW();
        adminCnd.andEX("pun.unitCode", "=", unitId);
        adminCnd.andEX("sur.roleId", "=", type == 1 ? "153cba3fb88b4c88b7c1002f0eb63749" : "2b17b5d68c754914b4637dddb66ea4ed");
        adminUserSql.setCondition(adminCnd);
        List<NutMap> adminUsers = sysUnitService.listMap(adminUserSql);
        return Result.success(Map.of("publicUsers", publicUsers, "adminUsers", adminUsers));
    }

    @At
    @ViReturn
    @RequiresPermissions("sys.manager.unit")
    @Aop("txREAD_COMMITTED")
    public Object doSetProposalAdminUser(@Param("userIds") String[] userIds, @Param("unitId") String unitId, Integer type) {
        // The old assignment is cleared in two passes, first by role and unitId, then by role and
        // the unit's undertake id through cbdwid. The new rows that follow are linked only through
        // cbdwid.
        String roleId = type == 1 ? "153cba3fb88b4c88b7c1002f0eb63749" : "2b17b5d68c754914b4637dddb66ea4ed";
        dao.clear(Sys_user_role.class, Cnd.where("roleId", "=", roleId).and("unitId", "=", unitId));
        ProposalUndertake proposalUndertake = dao.fetch(ProposalUndertake.class, Cnd.where("unitCode", "=", unitId));
        if (Lang.isNotEmpty(proposalUndertake)) {
            dao.clear(Sys_user_role.class, Cnd.where("cbdwid", "=", proposalUndertake.getId()).and("roleId", "=", roleId));
        }
        // Each userIds entry becomes one row, so repeated ids produce repeated rows.
        List<Sys_user_role> insertUserRoles = Arrays.stream(userIds).map(v -> {
            Sys_user_role sysUserRole = new Sys_user_role();
            sysUserRole.setUserId(v);
            sysUserRole.setRoleId(roleId);
            sysUserRole.setCbdwid(proposalUndertake.getId());
            return sysUserRole;
        }).collect(Collectors.toList());
        dao.insert(insertUserRoles);
        // For type 2, the same users also replace the unit-bound assignment of the fixed role that
        // findPersonByUnitId joins on. These rows carry unitId instead of cbdwid.
        if (type == 2) {
            dao.clear(Sys_user_role.class, Cnd.where("roleId", "=", "dd35baa967f84bcca823ec7e72be2ec8").and("unitId", "=", unitId));
            List<Sys_user_role> roles = Arrays.stream(userIds).map(v -> {
                Sys_user_role sysUserRole = new Sys_user_role();
                sysUserRole.setUserId(v);
                sysUserRole.setRoleId("dd35baa967f84bcca823ec7e72be2ec8");
                sysUserRole.setUnitid(unitId);
                return sysUserRole;
            }).collect(Collectors.toList());
            dao.insert(roles);
        }
        return null;
    }

    @At
    @ViReturn
    @RequiresPermissions("sys.manager.unit")
    public Object findChargeUnits(@Param("unitId") String unitId, String userId) {
        // Returns every level-2 unit together with the ids of units whose undertake record links
        // this user to the type-1 role. This lets the client mark the units the user already
        // holds.
        List<Sys_unit> units = dao.query(Sys_unit.class, Cnd.where("unitlevel", "=", 2));
        Sql chargeUnitSql = Sqls.create("SELECT\n" +
                "\tn.id\n" +
                "FROM\n" +
                "\tsys_user_role sur\n" +
                "\tLEFT JOIN proposal_undertake pu ON pu.id = sur.cbdwid\n" +
                "\tLEFT JOIN sys_unit n on n.id = pu.unitCode\n" +
                "WHERE\n" +
                "\tsur.roleId = @roleId\n" +
                "\tAND sur.userId = @userId\n");
        chargeUnitSql.setParam("roleId", "153cba3fb88b4c88b7c1002f0eb63749");
        chargeUnitSql.setParam("userId", userId);
        // The strs callback collects the single id column into a String array.
        String[] chargeUnits = (String[]) Daos.query(dao, chargeUnitSql.toString(), Sqls.callback.strs());
        return Result.success(Map.of("allUnits", units, "chargeUnits", chargeUnits));
    }

    @At
    @ViReturn
    @RequiresPermissions("sys.manager.unit")
    @Aop("txREAD_COMMITTED")
    public Object doSetChargeUnit(String userId, @Param("chargeUnits") String[] chargeUnits) {
        // Removes all of the user's rows for this role, whatever the undertake. A null or empty
        // chargeUnits therefore leaves the user with none.
        dao.clear(Sys_user_role.class, Cnd.where("userId", "=", userId).and("roleId", "=", "153cba3fb88b4c88b7c1002f0eb63749"));
        if (Lang.isNotEmpty(chargeUnits)) {
            // Unit codes with no undertake record match nothing and get no row. The others get one
            // row each, linked through cbdwid.
            List<ProposalUndertake> undertakes = dao.query(ProposalUndertake.class, Cnd.where("unitCode", "in", chargeUnits));
            List<Sys_user_role> userRoles = new ArrayList<>();
            for (ProposalUndertake undertake : undertakes) {
                Sys_user_role sysUserRole = new Sys_user_role();
                sysUserRole.setUserId(userId);
                sysUserRole.setRoleId("153cba3fb88b4c88b7c1002f0eb63749");
                sysUserRole.setCbdwid(undertake.getId());
                userRoles.add(sysUserRole);
            }
            dao.insert(userRoles);
        }
        return null;
    }

    @At
    @ViReturn
    @RequiresPermissions("sys.manager.unit")
    public Object findOtherRoleUsers(String unitId, String type) {
        // leftUsers lists every user of the unit. rightUsers holds the ids among them that already
        // have the role resolved from type.
        Sql leftSql = Sqls.create("select id,username,loginname from sys_user where unitId = @unitId");
        leftSql.setParam("unitId", unitId);
        List<NutMap> leftUsers = sysUnitService.listMap(leftSql);
        Sql rightSql = Sqls.create("SELECT\n" +
                "\tu.id\n" +
                "FROM\n" +
                "\tsys_user_role sur\n" +
                "\tLEFT JOIN sys_user u ON u.id = sur.userId\n" +
                "WHERE\n" +
                "\tu.unitId = @unitId\n" +
                "\tAND sur.roleId = @roleId\n");
        rightSql.setParam("unitId", unitId);
        rightSql.setParam("roleId", getOtherRoleByType(type));
        String[] rightUsers = (String[]) Daos.query(dao, rightSql.toString(), Sqls.callback.strs());
        return Result.success(Map.of("leftUsers", leftUsers, "rightUsers", rightUsers));
    }

    @At
    @ViReturn
    @RequiresPermissions("sys.manager.unit")
    public Object otherRoleUserPageData(PageForm pageForm, String unitId, String type) {
        Sql sql = Sqls.create("SELECT\n" +
                "\tu.username,\n" +
                "\tu.loginname,\n" +
                "\tu.sex,\n" +
                "\tu.mobile\n" +
                "FROM\n" +
                "\tsys_user_role sur\n" +
                "\tleft join sys_user u on u.id = sur.userId\n" +
                "WHERE\n" +
                "\tu.unitId = @unitId\n" +
                "\tAND sur.roleId = @roleId\n");
        sql.setParam("roleId", getOtherRoleByType(type));
        sql.setParam("unitId", unitId);
        return sysUnitService.listPageMap(pageForm.getPageNumber(), pageForm.getPageSize(), sql);
    }

    @At
    @ViReturn
    @RequiresPermissions("sys.manager.unit")
    public Object doSetOtherRoleUser(String unitId, @Param("users") String[] users, String type) {
        String roleId = getOtherRoleByType(type);
        // Replaces the unit-bound assignment: rows for this unitId and role are cleared, and one
        // row is inserted per entry in users, carrying unitId rather than cbdwid.
        dao.clear(Sys_user_role.class, Cnd.where("unitId", "=", unitId).and("roleId", "=", roleId));
        List<Sys_user_role> userRoles = new ArrayList<>();
        for (String user : users) {
            Sys_user_role userRole = new Sys_user_role();
            userRole.setUserId(user);
            userRole.setUnitid(unitId);
            userRole.setRoleId(roleId);
            userRoles.add(userRole);
        }
        dao.insert(userRoles);
        return null;
    }

}
