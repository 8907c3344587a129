/*
 * Handles member management for one club: choosing a club, paging its members, searching users who
 * are not yet members, and adding, removing and flagging members. A member is a sys_club_user row
 * keyed by clubid and userid. Members whose sf is not 2 also get a club-role row with the club id
 * in stid, and delUser removes both rows. Holders of sysadmin or A06 see every club whose isjs is
 * false; others see only clubs named in their own role rows.
 */
package io.v.nutz.web.controllers.platform.sys.club;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.sys.models.Sys_club_user;
import io.v.nutz.sys.models.Sys_user_role;
import io.v.nutz.sys.services.SysClubService;
import io.v.nutz.sys.services.SysClubUserService;
import io.v.nutz.sys.services.SysRoleService;
import io.v.nutz.sys.services.SysUserRoleService;
import io.v.nutz.sys.services.SysUserService;
import io.v.nutz.web.commons.utils.ShiroUtil;

import java.util.ArrayList;
import java.util.Objects;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.Static;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

 /**
 * @Description: 个人会员管理
 **/
@IocBean
@At("/platform/sys/club/users")
@RequiresAuthentication
@Ok("json")
public class SysClubUserCon {
    @Inject
    private SysClubService sysClubService;
    @Inject
    private SysClubUserService sysClubUserService;
    @Inject
    private SysUserRoleService sysUserRoleService;
    @Inject
    private SysUserService sysUserService;
    @Inject
    private SysRoleService sysRoleService;

    @At("")
    @Ok("beetl:/platform/sys/club/users.html")
    @RequiresPermissions("sys.club.users")
    public void index() {
    }

    /**
     * Lists clubs with isjs false, oldest first; non-admins are limited to clubs whose id is a
     * non-null stid in their club-role rows.
     */
    @At
    @ViReturn
    public Object getMyMangeClub(){
        if (ShiroUtil.hasAnyRoles(new String[]{"sysadmin", "A06"})){
            return sysClubService.query(Cnd.where("isjs","=",false).asc("create_time"));
        }else{
            return sysClubService.query(Cnd.where("id","in",new Static("""
                SELECT stid FROM sys_user_role WHERE roleid = '%s' AND userid = '%s' AND stid IS NOT NULL""".formatted("c17d7a777dd24d36b4b268037b959faf",ShiroUtil.getPrincipalProperty("id")))).and("isjs","=",false).asc("create_time"));
        }
    }

    /**
     * type 1 counts only status 5; any other type counts 1, 3 and 5. radioType 1 drops sf 2 rows
     * and radioType 2 keeps only them. Example: type 3 with radioType 2 lists sf 2 rows ordered
     * status 3, then 1, then 5.
     */
    @At
    @ViReturn
    public Object pageData(String clubid,String searchName, String searchKeyword, int pageNumber, int pageSize, String pageOrderName, String pageOrderBy,Integer radioType,Integer type){

        // With no club the result is a plain empty list, not a page object.
        if (Strings.isBlank(clubid)){
            return new ArrayList<>();
        }

        // Default order puts sf 1, 3, 4 and 5 before 2, with unlisted values first, and the newest
        // joins first within each group. It is appended after $condition, so the Cnd carries no
        // ordering.
        String orderStr = " ORDER BY FIELD( sf, 1, 3,4,5, 2 ),scu.join_time DESC";
        if (Objects.equals(type, 2) && Objects.equals(radioType, 2)){
            orderStr = " order by field(status, 1, 3, 5),scu.join_time DESC";
        }else if (Objects.equals(type, 3) && Objects.equals(radioType, 2)){
            orderStr = " order by field(status, 3, 1, 5),scu.join_time DESC";
        }

        Sql sql =  Sqls.create("""
            SELECT
                scu.*,
                u.username,u.loginname,
                u.sex,
                u.mobile,
                unit.`name` unitname,club.name clubname
            FROM
                sys_club_user scu
            LEFT JOIN sys_club club ON scu.clubid = club.id
                LEFT JOIN sys_user u ON scu.userid = u.id
                LEFT JOIN sys_unit unit ON u.unitid = unit.id $condition
            """ + orderStr);

        Cnd cnd = Cnd.NEW();
        cnd.and("scu.clubid","=",clubid);
        cnd.and("scu.status","in",Objects.equals(type, 1) ? new int[]{5} :new int[]{1,3,5});
        if (Strings.isNotBlank(searchName) && Strings.isNotBlank(searchKeyword) && isColumnName(searchName)) {
            cnd.and(searchName, "like", "%"+searchKeyword+"%");
        }
        if (radioType != null && 1 == radioType) {
            cnd.and("scu.sf", "!=", "2");
        }
        if (radioType != null && 2 == radioType) {
            cnd.and("scu.sf", "=", "2");
        }
        sql.setCondition(cnd);
        return sysClubService.listPage(pageNumber,pageSize,sql);
    }

    private static boolean isColumnName(String name) {
        return name.matches("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?");
    }

    /**
     * Sets isjf only on the row that matches both clubid and userid.
     */
    @At
    @ViReturn
    public Object jf(String clubid,String userid,boolean jf){
        sysClubUserService.update(Chain.make("isjf",jf),Cnd.where("clubid","=",clubid).and("userid","=",userid));
        return null;
    }

    /**
     * Deletes the member row and that user's role row for this club, then clears the user and role
     * caches.
     */
    @At
    @ViReturn
    public Object delUser(String clubid,String userid){
        sysClubUserService.clear(Cnd.where("clubid","=",clubid).and("userid","=",userid));
        sysUserRoleService.clear(Cnd.NEW().and("userId","=",userid).and("roleId","=","c17d7a777dd24d36b4b268037b959faf").and("stid","=",clubid));
        sysUserService.clearCache();
        sysRoleService.clearCache();
        return null;
    }

    /**
     * Returns up to 50 users whose username or login name contains the query and who have no
     * sys_club_user row for this club, whatever its status.
     */
    @At
    @ViReturn
    public Object queryUser(String clubid,String query){
        Sql sql = Sqls.create("""
            SELECT
                u.id,u.username,unit.name as unitname,u.loginname
            FROM
                sys_user u
                LEFT JOIN sys_unit unit ON u.unitid = unit.id
                LEFT JOIN sys_union un ON unit.unionid = un.id
                WHERE (u.username LIKE @query or u.loginname like @query) and u.id not in (SELECT userid from sys_club_user WHERE clubid = @clubid) LIMIT 50
            """).setParam("query","%"+query+"%").setParam("clubid",clubid);

        return sysClubService.list(sql);
    }

    @At
    @ViReturn
    @RequiresPermissions("sys.club.users")
    public Object doAddUser(String clubid,String[] users,Integer sf,Integer type){
        // type 1 or 3 gives status 5 and any other type gives 3; for example, type 2 stores 3.
        int status = type == 1 || type == 3 ? 5 : 3;
        for (String user:users){
            // sf 2 members get no club-role row; every other sf gets one scoped to this club, with
            // the caches cleared after each insert.
            if (sf != 2){
                Sys_user_role sys_user_role = new Sys_user_role();
                sys_user_role.setUserId(user);
                sys_user_role.setRoleId("c17d7a777dd24d36b4b268037b959faf");
                sys_user_role.setStid(clubid);
                sysUserRoleService.insert(sys_user_role);
                sysUserService.clearCache();
                sysRoleService.clearCache();
            }
            Sys_club_user sys_club_user = new Sys_club_user();
            sys_club_user.setClubid(clubid);
            sys_club_user.setUserid(user);
            sys_club_user.setJoin_time(DateUtil.getDate());
            sys_club_user.setSf(sf);
            sys_club_user.setStatus(status);
            sysClubUserService.insert(sys_club_user);
        }
        
        return null;
    }
}
