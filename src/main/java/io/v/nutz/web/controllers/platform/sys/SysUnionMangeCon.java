/*
 * Serves the union management screens as JSON endpoints: listing and editing unions, assigning
 * head users through sys_user_role rows tagged with a union id, attaching level-2 units to a
 * union, granting and revoking roles per user, and exporting a spreadsheet. Most reads build a
 * Nutz Sql with a $condition placeholder filled from a Cnd, and search or order column names must
 * pass Vi.isColumnName before use. Writes to unions and units publish events through
 * SysCommonDataChangeCenter. Writes to role rows are followed by clearing the user and/or role
 * caches so later permission checks reload them. The tree, page data, head editing, deletion and
 * export all use one fixed role id to link heads to unions, so they must agree on it.
 */
package io.v.nutz.web.controllers.platform.sys;

import cn.afterturn.easypoi.excel.ExcelExportUtil;
import cn.afterturn.easypoi.excel.annotation.Excel;
import cn.afterturn.easypoi.excel.entity.ExportParams;
import cn.wizzer.framework.base.Result;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.event.SysCommonDataChangeCenter;
import io.v.nutz.base.event.SysCommonDataChangeType;
import io.v.nutz.base.utils.PageUtil;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.lang.Lang;
import io.v.nutz.service.ViService;
import io.v.nutz.sys.models.Sys_dict;
import io.v.nutz.sys.models.Sys_role;
import io.v.nutz.sys.models.Sys_union;
import io.v.nutz.sys.models.Sys_unit;
import io.v.nutz.sys.models.Sys_user;
import io.v.nutz.sys.models.Sys_user_role;
import io.v.nutz.sys.services.SysDictService;
import io.v.nutz.sys.services.SysRoleService;
import io.v.nutz.sys.services.SysUnionService;
import io.v.nutz.sys.services.SysUnitService;
import io.v.nutz.sys.services.SysUserRoleService;
import io.v.nutz.sys.services.SysUserService;
import io.v.nutz.web.commons.utils.ShiroUtil;

import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import lombok.Data;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.SqlExpressionGroup;
import org.nutz.dao.util.cri.Static;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.json.Json;
import org.nutz.lang.Strings;
import org.nutz.log.Log;
import org.nutz.log.Logs;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.trans.Atom;
import org.nutz.trans.Trans;

@IocBean
@At("/platform/sys/union/mange")
@Ok("json")
public class SysUnionMangeCon {

    private static final Log log = Logs.get();
    @Inject
    private SysUnionService sysUnionService;
    @Inject
    private SysUnitService  sysUnitService;
    @Inject
    private SysDictService  sysDictService;
    @Inject
    private SysUserRoleService sysUserRoleService;
    @Inject
    private SysRoleService sysRoleService;
    @Inject
    private SysUserService sysUserService;
    /**
     * Generic service bound by the bean name Sys_union; only doExport uses it, to map a custom
     * query's rows onto ExportEntity.
     */
    @Inject("Sys_union")
    private ViService<Sys_union> sysUnionViService;

    /**
     * Empty handler whose route is the prefix itself; it only renders the Beetl page once the
     * permission check passes.
     */
    @At("")
    @Ok("beetl:/platform/sys/union/unionMange.html")
    @RequiresPermissions("sys.organization.unionMange")
    public void index() {
    }

    /**
     * Decides whether the caller sees every union or only the unions they head; true if the Shiro
     * subject holds either role code.
     */
    private boolean checkRole(){
        if(ShiroUtil.hasAnyRoles("sysadmin","A06")){//是否有全部工会的管理权限
            return true;
        }
        return false;
    }

    /**
     * type 1 grants the role looked up by roleCode, and type 2 revokes the row for roleId; any
     * other type changes nothing but still clears caches. For type 1, roleCode must match an
     * existing role, since its id is read from the fetch result.
     */
    @At
    @ViReturn
    @RequiresPermissions("sys.organization.unionMange")
    public Object changeSchoolUnionRole(String unionid, String roleId, String roleCode, String userId, int type){
        if (type == 1){
            Sys_user_role role = new Sys_user_role();
            role.setUserId(userId);
            Sys_role sysRole = sysRoleService.fetch(Cnd.where("code", "=", roleCode));
            role.setRoleId(sysRole.getId());
            // A blank unionid leaves the new grant without a union.
            if (Strings.isNotBlank(unionid)){
                role.setUnionid(unionid);
            }
            sysUserRoleService.insert(role);
        }else if(type == 2){
            // No union id is in the condition, so a user holding this role in two unions loses
            // both rows.
            Cnd cnd = Cnd.where("roleId", "=", roleId).and("userId", "=", userId);
            sysUserRoleService.clear(cnd);
        }
        // Both caches are cleared so the next user and role lookups reload the changed grants.
        sysUserService.clearCache();
        sysRoleService.clearCache();
        return null;
    }

    @At
    @ViReturn
    public Object schoolUnionRoles(String unionid, String searchName, String searchKeyword){
        // FIELD sorts rows by the position of role.code in its list; codes not in the list give 0
        // and sort before all listed ones.
        Sql sql = Sqls.create("""
                SELECT
                \trole.`name` rolename,
                \trole.id roleid,
                 \tu.id,
                \tu.username,
                \tu.loginname,
                \tu.mobile
                FROM
                \tsys_user_role sur
                \tLEFT JOIN sys_role role ON sur.roleId = role.id
                \tLEFT JOIN sys_dict dict ON dict.`code` = role.`code`
                \tLEFT JOIN `user` u ON sur.userId = u.id
                \t$condition
                    order by FIELD( role.`code`, 'wyh01', 'wyh02', 'A06', 'wyh03', 'tamange', 'flwyh01', 'H10', 'xghng', 'xghkj' )
                """);
        // With a union id, only roles whose code sits under one parent dict code are kept, and
        // users are limited to that union; without one, roles under the other parent code are kept
        // for all users.
        Cnd cnd = Cnd.NEW();
        if (Strings.isNotBlank(unionid)){
            cnd.and(new Static("dict.parentId = ( SELECT id FROM sys_dict WHERE `code` = 'GrassrootsCadres' LIMIT 1)"));
            cnd.and("u.unionid", "=", unionid);
        }else{
            cnd.and(new Static("dict.parentId = ( SELECT id FROM sys_dict WHERE `code` = 'SchoolRoles' LIMIT 1)"));

        }
        // The search runs only when both values are present and searchName passes the column-name
        // check, because searchName is placed into the SQL as a column.
        if(Lang.notNull(searchName,searchKeyword) && Vi.isColumnName(searchName)){
            cnd.where().andLike(searchName,searchKeyword);
        }
        sql.setCondition(cnd);
        return sysDictService.list(sql);
    }

    /**
     * Builds one root record with a fixed name whose childrens holds the unions: all of them
     * sorted by unioncode when checkRole passes, otherwise only the unions where the current user
     * holds the fixed role. The sysadmin flag tells the client which case applied.
     */
    @At
    public Object unionTree() {
        try {
            Record record = new Record();
            record.set("unionname", "工会委员会");
            if(checkRole()){
                record.set("sysadmin",true);
                record.set("childrens", sysUnionService.query(Cnd.NEW().asc("unioncode")));
            }else{
                record.set("sysadmin",false);
                // GROUP BY sur.unionid collapses duplicate grant rows, so each union appears once
                // even if the user has several matching rows.
                record.set("childrens", sysUnionService.list(Sqls.create("""
                        SELECT gh.* from sys_user_role sur left join sys_union gh on sur.unionid = gh.id
                        WHERE sur.userId = @userid  and sur.roleId = @roleid GROUP BY sur.unionid""")
                        .setParam("userid",ShiroUtil.getPrincipalProperty("id"))
                        .setParam("roleid","5d342e614e9a48288d50154bcdcc75d3")));
            }
            return Result.success().addData(record);
        } catch (Exception e) {
            log.error(e);
            return Result.error();
        }
    }

    /**
     * The role test sits in the LEFT JOIN's ON clause, so unions without heads still appear with a
     * null fzr. GROUP_CONCAT merges several heads into one string such as
     * name1(login1),name2(login2).
     */
    @At("/unionPageData")
    @Ok("json:full")
    @ViReturn
    public Object unionPageData(String searchName, String searchKeyword, int pageNumber, int pageSize, String pageOrderName, String pageOrderBy) {
        Cnd cnd = Cnd.NEW();
        Sql sql = Sqls.create(""" 
                 SELECT
                 \tgh.*,
                 \tGROUP_CONCAT( DISTINCT fzr.username, '(', fzr.loginname, ')' ) fzr 
                 FROM
                 \tsys_union gh 
                 \tLEFT JOIN sys_user_role sur ON gh.id = sur.unionid 
                 \tAND sur.roleId = @UNION_MANGER
                 \tLEFT JOIN sys_user fzr ON sur.userId = fzr.id 
                 $condition           
                 """);
        sql.setParam("UNION_MANGER","5d342e614e9a48288d50154bcdcc75d3");//工会负责人角色id
        // Grouping by gh.id gives one row per union, which the GROUP_CONCAT aggregate needs.
        cnd.groupBy("gh.id");
        if(Strings.isNotBlank(searchName) && Strings.isNotBlank(searchKeyword) && Vi.isColumnName(searchName)){
            cnd.and(searchName,"like","%" + searchKeyword + "%");
        }
        if(Strings.isNotBlank(pageOrderName) && Strings.isNotBlank(pageOrderBy) && Vi.isColumnName(pageOrderName)){
            cnd.orderBy(pageOrderName, PageUtil.getOrder(pageOrderBy));
        }else{
            // Default order when no valid sort column is given.
            cnd.asc("unioncode");
        }
        sql.setCondition(cnd);
        return sysUnionService.listPage(pageNumber,pageSize,sql);
    }

    @At
    public Object doAddUnion(Sys_union union){
        try {
            sysUnionService.insert(union);
            // The event carries the id read from the union after insert, so listeners get the
            // stored row's id.
            SysCommonDataChangeCenter.publish(SysCommonDataChangeType.INSERT, Sys_union.class, union.getId());

            return Result.success();
        } catch (Exception e) {
            log.error(e);
            return Result.error();
        }
    }

    @At
    public Object editUnion(String id){
        try {
            // A missing id still returns success, with null data.
            return Result.success().addData(sysUnionService.fetch(id));
        } catch (Exception e) {
            log.error(e);
            return Result.error();
        }
    }

    @At
    public Object doEditUnion(Sys_union union){
        try {
            sysUnionService.update(union);
            SysCommonDataChangeCenter.publish(SysCommonDataChangeType.UPDATE, Sys_union.class, union.getId());

            return Result.success();
        } catch (Exception e) {
            log.error(e);
            return Result.error();
        }
    }

    private void flushDict(){
        sysDictService.clear(Cnd.where("parentId","=","25dd6e291d6442e8ab475c603ae7f16d"));
        List<Sys_union> unions = sysUnionService.query();
        for (Sys_union union : unions) {
            Sys_dict dict = new Sys_dict();
            dict.setParentId("25dd6e291d6442e8ab475c603ae7f16d");
            dict.setName(union.getUnionname());
            dict.setCode(union.getUnioncode());
            sysDictService.insert(dict);
        }

    }

    /**
     * The union row is removed and the delete event published first. Then units pointing at it get
     * an empty-string unionid, and its head grants are deleted. getDwAndZcdw treats an empty
     * unionid as unassigned, so these units become free to attach elsewhere.
     */
    @At
    public Object doDeleteUnion(String id){
        try {
            sysUnionService.delete(id);
            SysCommonDataChangeCenter.publish(SysCommonDataChangeType.DELETE, Sys_union.class, id);
            sysUnionService.update("sys_unit", Chain.make("unionid", ""), Cnd.where("unionid", "=", id));

            sysUnionService.clear("sys_user_role",Cnd.where("unionid","=",id)
                    .and("roleid","=","5d342e614e9a48288d50154bcdcc75d3"));
            return Result.success();
        } catch (Exception e) {
            log.error(e);
            return Result.error();
        }
    }

    @At
    public Object getUserAndFzr(String id){
        try{
            // data lists every user whose unit belongs to the union; the second query gives the
            // subset holding the fixed role, returned as value so a picker can preselect them.
            Sql sql = Sqls.create("""
            SELECT u.id,u.username,u.loginname,CONCAT(u.username,'（',u.loginname,'）') name from sys_user u left join sys_unit un on u.unitid=un.id \s
             WHERE un.unionid = @id""").setParam("id",id);
            // The role test is in the join, so sur.userId is not null keeps only users who matched
            // it.
            Sql sql1 = Sqls.create("""
            SELECT u.id,u.username,u.loginname,CONCAT(u.username,'（',u.loginname,'）') name from sys_user u 
            left join sys_unit un on u.unitid=un.id 
            left join sys_user_role sur on u.id = sur.userId and sur.roleId = @roleid 
             WHERE un.unionid = @id 
            and sur.userId is not null""")
                    .setParam("id",id)
                    .setParam("roleid","5d342e614e9a48288d50154bcdcc75d3");
            return Result.success().addData(Record.create().set("data",sysUnionService.list(sql))
                    .set("value",sysUnionService.list(sql1)));
        }catch (Exception e){
            return Result.error();
        }
    }

    /**
     * userids is a JSON array of ids: ["a","b"] writes two grant rows, and "[]" leaves the union
     * with no heads. Existing heads are cleared first, so the list replaces the set rather than
     * extending it.
     */
    @At
    public Object doEditFzr(String unionid,String userids){
        //重新设置该工会的负责人

        try {
            sysUnionService.clear("sys_user_role",Cnd.where("unionid","=",unionid)
                    .and("roleid","=","5d342e614e9a48288d50154bcdcc75d3"));
            for (String id : Json.fromJsonAsList(String.class, userids)) {
                sysUnionService.insert("sys_user_role", Chain.make("roleid", "5d342e614e9a48288d50154bcdcc75d3")
                        .add("userid", id)
                        .add("unionid", unionid));
            }
            sysUserService.clearCache();
            sysRoleService.clearCache();
            return Result.success();
        } catch (Exception e) {
            log.error(e);
            return Result.error();
        }
    }

    @At
    public Object getUnitsByUnion(String unionid){
        try{
            // Only units at unitlevel 2 are returned.
            return Result.success().addData(sysUnitService.query(Cnd.where("unionid", "=", unionid).and("unitlevel","=",2)));
        }catch (Exception e){
            return Result.error();
        }

    }

    /**
     * Pages rows from the member table for one union, optionally narrowed to one unit. The default
     * order groups members by unit id.
     */
    @At
    public Object hyPageData(String unitid,String unionid,String searchName, String searchKeyword,
                             int pageNumber, int pageSize, String pageOrderName, String pageOrderBy){
        try{
            Sql sql = Sqls.create("""
                    SELECT u.id,u.username,u.loginname,u.sex,u.unitname,u.mobile from member u  $condition""");
            Cnd cnd = Cnd.NEW();
            cnd.and("u.unionid", "=", unionid);
            if (Strings.isNotBlank(unitid)){
                cnd.and("u.unitid", "=", unitid);
            }
            if(Strings.isNotBlank(searchName) && Strings.isNotBlank(searchKeyword) && Vi.isColumnName(searchName)){
                cnd.and(searchName,"like","%"+searchKeyword+"%");
            }
            if(Strings.isNotBlank(pageOrderName) && Strings.isNotBlank(pageOrderBy) && Vi.isColumnName(pageOrderName)) {
                cnd.orderBy(pageOrderName, PageUtil.getOrder(pageOrderBy));
            }else{
                cnd.asc("u.unitid");
            }
            sql.setCondition(cnd);
            return Result.success().addData(sysUnionService.listPage(pageNumber,pageSize,sql));
        }catch (Exception e){
            log.error(e);
            return Result.error();
        }
    }

    @At
    @Ok("json")
    public Object delSpy(String userid,String roleid){
        try {
            sysUserRoleService.clear(Cnd.where("userid","=",userid).and("roleid","=",roleid));
            sysRoleService.clearCache();
            return Result.success();
        } catch (Exception e) {
            return Result.error();
        }
    }


    @At
    @RequiresPermissions("sys.organization.unionMange")
    public Object doAddSpy(String[] userids, String[] roleids){
        try {
            for (String userid : userids) {
                for (String roleid : roleids) {
                    sysUserRoleService.clear(Cnd.where("userId","=",userid).and("roleId","=",roleid));
                    Sys_user user = sysUserService.fetch(userid);
                    Sys_unit unit = sysUnitService.fetch(user.getUnitid());
                    Sys_user_role sysUserRole = new Sys_user_role();
                    sysUserRole.setUserId(userid);
                    sysUserRole.setRoleId(roleid);
                    sysUserRole.setUnionid(unit.getUnionid());
                    sysUserRoleService.insert(sysUserRole);
                }
            }
            sysRoleService.clearCache();
            return Result.success();
        } catch (Exception e) {
            return Result.error();
        }
    }

    @At
    public Object spyPageData(String qxid,String unionid,String searchName, String searchKeyword,
                              int pageNumber, int pageSize, String pageOrderName, String pageOrderBy){
        try {
            Sql sql = Sqls.create("""
                    SELECT
                    	sur.roleId,
                    	sur.userId,
                    	u.username,
                    	u.loginname,
                    	un.`name` unitname,
                    	fgh.unionname,
                    	role.`name` rolename
                    FROM
                    	`sys_user_role` sur
                    	left join sys_role role on sur.roleId = role.id
                    	LEFT JOIN sys_user u ON u.id = sur.userId
                    	LEFT JOIN sys_unit un ON u.unitid = un.id
                    	LEFT JOIN sys_union fgh ON un.unionid = fgh.id  $condition""");
            Cnd cnd = Cnd.NEW();
            cnd.and("un.unionid", "=", unionid);
            if (Strings.isNotBlank(qxid)){
                cnd.and("sur.roleId", "=", qxid);
            }else {
                // The subquery is passed as the column name with a trailing "and 1", so the
                // generated text ends in "and 1 = 1". That comparison is true, which lets Cnd
                // carry a raw IN clause.
                cnd.and("sur.roleId in (SELECT role.id from sys_dict dict left join sys_role role on dict.`code` = role.`code` WHERE parentId = 'ee99a74af42e4fe88ab7b1b414f792c1') and 1","=",1);
            }
            if (Strings.isNotBlank(searchName) && Strings.isNotBlank(searchKeyword) && Vi.isColumnName(searchName)){
                cnd.where().andLike(searchName,searchKeyword);
            }
            if(Strings.isNotBlank(pageOrderName) && Strings.isNotBlank(pageOrderBy) && Vi.isColumnName(pageOrderName)){
                cnd.orderBy(pageOrderName, PageUtil.getOrder(pageOrderBy));
            }else{
                cnd.asc("sur.roleId");
            }
            sql.setCondition(cnd);
            return Result.success().addData(sysUnionService.listPage(pageNumber,pageSize,sql));
        } catch (Exception e) {
            log.error(e);
            return Result.error();
        }
    }

    @At
    public Object getDwAndZcdw(String unionid){
        try{
            SqlExpressionGroup group = new SqlExpressionGroup();
            // A unit counts as free when its unionid is null or empty. doEditZcdw clears with null
            // and doDeleteUnion with an empty string, so both forms must match.
            group.and("unionid","is",null).or("unionid","=","").or("unionid","=",unionid);
            // data holds the level-2 units that are free or already in this union; value holds
            // those already in it, for preselection.
            return Result.success().addData(Record.create()
                    .set("data",sysUnitService.query(Cnd.where("unitlevel", "=", 2)
                            .and(group)))
                    .set("value",sysUnitService.query(Cnd.where("unionid", "=", unionid)
                            .and("unitlevel","=",2))));
        }catch (Exception e){
            return Result.error();
        }

    }

    @At
    public Object doEditZcdw(String unionid,String unitids){
        try{
            Trans.exec((Atom) () -> {
                // The snapshot must be taken before the UPDATE nulls unionid, or the detached
                // units could not be found for their events.
                List<Sys_unit> oldUnitList = sysUnitService.query(Cnd.where("unionid", "=", unionid));
                sysUnitService.execute(Sqls.create("""
                        UPDATE sys_unit set unionid = null WHERE unionid=@id""").setParam("id",unionid));
                for (String id : Json.fromJsonAsList(String.class, unitids)) {
                    sysUnitService.update(Chain.make("unionid",unionid),
                            Cnd.where("id", "=", id));
                    SysCommonDataChangeCenter.publish(SysCommonDataChangeType.UPDATE, Sys_unit.class, id);
                }
                // Units from the snapshot whose id does not occur in the raw unitids text also get
                // an UPDATE event, so listeners learn they left the union.
                List<Sys_unit> deleteUnits = oldUnitList.stream().filter(v -> !unitids.contains(v.getId())).collect(Collectors.toList());
                for (Sys_unit deleteUnit : deleteUnits) {
                    SysCommonDataChangeCenter.publish(SysCommonDataChangeType.UPDATE, Sys_unit.class, deleteUnit.getId());
                }
            });
            return Result.success();
        }catch (Exception e){
            log.error(e);
            return Result.error();
        }

    }

    @At
    public Object getUserByUnionId(String query,String unionid){
        try{
            return Result.success().addData(sysUserService.listPage(1,50,Sqls.create("""
                    SELECT u.id,u.username,u.loginname,u.sex,u.mobile,u.zw,u.email
                    from sys_user u left join sys_unit un on u.unitid = un.id WHERE un.unionid = @unionid and (u.username LIKE @query or u.loginname like @query)""")
                    .setParam("unionid",unionid)
                    .setParam("query","%"+query+"%")));
        }catch (Exception e){
            return Result.error();
        }
    }

    @At
    public void doExport(HttpServletResponse response){
        try{
            // memberNumber counts user rows with member = 1, and staffNumber counts rows with a
            // fixed userState, each per union through a correlated subquery. The heads' names and
            // mobiles are comma-joined.
            Sql sql = Sqls.create("""
                    SELECT
                    	gh.unionname unionName,
                        GROUP_CONCAT( DISTINCT fzr.username ) principalName,
                        GROUP_CONCAT( DISTINCT fzr.mobile ) principalMobile,
                        ( SELECT COUNT( 1 ) FROM `user` WHERE member = 1 AND unionid = gh.id ) memberNumber,
                        ( SELECT COUNT( 1 ) FROM `user` WHERE userState = '在职' AND unionid = gh.id ) staffNumber
                    FROM
                    	sys_union gh
                        LEFT JOIN sys_user_role sur ON gh.id = sur.unionid
                        AND sur.roleId = @roleId
                    	LEFT JOIN sys_user fzr ON sur.userId = fzr.id
                    GROUP BY
                    	gh.id 
                    ORDER BY
                    	unioncode ASC               
                    """).setParam("roleId","5d342e614e9a48288d50154bcdcc75d3");
            List<ExportEntity> exportList = sysUnionViService.listEntity(sql,
                    ExportEntity.class);
            // Fields with no source column get fixed values, and the unit columns repeat the
            // union's own name and head, so each union is exported as its own unit.
            exportList.forEach(v->{
                v.setUnionType("独立部门工会");
                v.setCity("南京市");
                v.setUnitName(v.getUnionName());
                v.setUnitPrincipalName(v.getPrincipalName());
                v.setUnitPrincipalMobile(v.getPrincipalMobile());
            });
            response.setContentType("application/octet-stream");
            // The filename's UTF-8 bytes are re-read as ISO-8859-1, so the header carries the raw
            // UTF-8 bytes unchanged.
            response.setHeader("Content-Disposition", "attachment;filename=" +
                    new String("组织信息.xls".getBytes("utf-8"), "ISO8859-1"));
            // Column headers and widths come from the @Excel annotations on ExportEntity.
            Workbook workbook = ExcelExportUtil.exportExcel(new ExportParams(),ExportEntity.class,exportList);
            workbook.write(response.getOutputStream());
            workbook.close();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 导出的工会组织信息行
     */
    @Data
    public static class ExportEntity {
        @Excel(name = "工会名称",width = 40.0)
        private String unionName;

        @Excel(name = "工会类型",width = 20.0)
        private String unionType;

        @Excel(name = "建会日期",width = 20.0)
        private String unionDate;

        /**
         * Holds the comma-joined GROUP_CONCAT value when a union has several heads, as does
         * principalMobile.
         */
        @Excel(name = "工会负责人",width = 40.0)
        private String principalName;

        @Excel(name = "负责人联系方式",width = 40.0)
        private String principalMobile;

        /**
         * Filled from the memberNumber count in the export query.
         */
        @Excel(name = "工会人数",width = 10.0)
        private String memberNumber;

        @Excel(name = "工会地址",width = 40.0)
        private String unionAddress;

        @Excel(name = "所在市",width = 20.0)
        private String city;

        @Excel(name = "单位名称",width = 40.0)
        private String unitName;

        @Excel(name = "法人和其他组织社会信用代码",width = 40.0)
        private String creditCode;

        @Excel(name = "经济类型",width = 20.0)
        private String economicType;

        @Excel(name = "单位地址",width = 40.0)
        private String unitAddress;

        /**
         * Filled from the staffNumber count in the export query.
         */
        @Excel(name = "职工人数",width = 10.0)
        private String staffNumber;

        @Excel(name = "单位负责人",width = 40.0)
        private String unitPrincipalName;

        @Excel(name = "负责人联系方式",width = 40.0)
        private String unitPrincipalMobile;

    }

}
