/*
 * Handles club management: creating, editing, listing, fetching, dissolving and deleting clubs,
 * along with their files and member roles. Uploaded files go to the FTP server, and each one gets
 * a sys_file row whose reid holds the club id, which is how findOne and delete find them later.
 * Adding, editing and deleting a club all end with flushDict, which rebuilds a dictionary branch
 * to match the current clubs. Club-scoped role rows carry the club id in stid. pageData limits
 * non-admins by the fzr column, while getClubTreeData uses those stid values.
 */
package io.v.nutz.web.controllers.platform.sys.club;

import cn.wizzer.framework.base.Result;
import cn.wizzer.framework.base.service.BaseService;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.base.utils.PageUtil;
import io.v.nutz.sys.models.Sys_club;
import io.v.nutz.sys.models.Sys_dict;
import io.v.nutz.sys.models.Sys_file;
import io.v.nutz.sys.models.Sys_gx;
import io.v.nutz.sys.models.Sys_user_role;
import io.v.nutz.sys.services.SysClubService;
import io.v.nutz.sys.services.SysClubUserService;
import io.v.nutz.sys.services.SysDictService;
import io.v.nutz.sys.services.SysGxService;
import io.v.nutz.sys.services.SysRoleService;
import io.v.nutz.sys.services.SysUserRoleService;
import io.v.nutz.sys.services.SysUserService;
import io.v.nutz.web.commons.utils.ShiroUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.boot.starter.ftp.FtpService;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.Static;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.lang.random.R;
import org.nutz.mvc.annotation.AdaptBy;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.POST;
import org.nutz.mvc.annotation.Param;
import org.nutz.mvc.upload.TempFile;
import org.nutz.mvc.upload.UploadAdaptor;

 /**
 * @Description: 工会信息
 **/
@IocBean
@At("/platform/sys/club/mange")
@RequiresAuthentication
@Ok("json")
public class SysClubCon {
    @Inject
    private SysClubService sysClubService;
    @Inject
    private FtpService ftpService;
    @Inject
    private BaseService baseService;
    @Inject
    private SysClubUserService sysClubUserService;
    @Inject
    private SysUserRoleService sysUserRoleService;
    @Inject
    private SysUserService sysUserService;
    @Inject
    private SysRoleService sysRoleService;
    @Inject
    private SysDictService sysDictService;
    @Inject
    private SysGxService sysGxService;

    /**
     * Only renders the Beetl page; its data comes from the JSON endpoints below.
     */
    @At("")
    @Ok("beetl:/platform/sys/club/clubMange.html")
    @RequiresPermissions("sys.club.clubMange")
    public void index() {
    }

    /**
     * Sets a member's sf in one club, then rebuilds that member's club-scoped role. The row for
     * this user, role and club is always removed first and is added back only for sf 1, 3, 4 or 5,
     * so any other value, such as 2, leaves the user without it.
     */
    @At
    @ViReturn
    @RequiresPermissions("sys.club.clubMange")
    public Object updateSf(String userid, Integer sf,String clubId) {
        sysClubUserService.update(Chain.make("sf", sf), Cnd.where("userid", "=", userid).and("clubid", "=", clubId));
        sysUserRoleService.clear(Cnd.where("userid", "=", userid).and("roleid", "=", "c17d7a777dd24d36b4b268037b959faf").and("stid", "=", clubId));
        if (sf == 1 || sf == 3 || sf == 4 || sf == 5) {
            Sys_user_role sys_user_role = new Sys_user_role();
            sys_user_role.setUserId(userid);
            sys_user_role.setRoleId("c17d7a777dd24d36b4b268037b959faf");
            sys_user_role.setStid(clubId);
            sysUserRoleService.insert(sys_user_role);
        }
        // Runs after both role writes, so nothing cached before this call outlives the change.
        sysUserService.clearCache();
        sysRoleService.clearCache();

        return Result.success();
    }

    /**
     * Inserts the club stamped with the current date and isjs false, then uploads each file and
     * records it against the new club's id, so the insert has to come first to supply that id.
     */
    @At
    @POST
    @AdaptBy(type = UploadAdaptor.class, args = {"ioc:fileUpload"})
    @ViReturn
    public Object doAdd(Sys_club club, @Param("files")TempFile[] files) throws IOException {

        club.setCreate_time(DateUtil.getDate());
        club.setIsjs(false);
        Sys_club sysClub = sysClubService.insert(club);

        for (TempFile file:files){
            String rid = R.UU32();
            // Keeps the text from the last dot, lower-cased: "Plan.Final.PDF" gives ".pdf". The
            // stored name is a fresh random id plus that suffix.
            String suffixName = file.getSubmittedFileName().substring(file.getSubmittedFileName().lastIndexOf(".")).toLowerCase();
            String savepath = "club";
            ftpService.upload("/" + savepath, rid + suffixName, file.getInputStream());

            Sys_file sys_file = new Sys_file();
            sys_file.setId(R.UU32());
            sys_file.setReid(sysClub.getId());
            sys_file.setFilename(file.getSubmittedFileName());
            sys_file.setFilepath(savepath + "/" + rid + suffixName);
            baseService.insert("sys_file", Chain.from(sys_file));
        }
        // Rebuilds the club dictionary so the new club's name and code appear in it.
        flushDict();

        return null;
    }

    /**
     * Updates the club from the submitted fields and stores any new files against club.getId(). It
     * then removes each file listed in delFiles, first from FTP by its stored path and then from
     * sys_file.
     */
    @At
    @POST
    @AdaptBy(type = UploadAdaptor.class, args = {"ioc:fileUpload"})
    @ViReturn
    public Object doEdit(Sys_club club,@Param("files")TempFile[] files,String[] delFiles) throws IOException {

        sysClubService.update(club);

        for (TempFile file:files){
            String rid = R.UU32();
            String suffixName = file.getSubmittedFileName().substring(file.getSubmittedFileName().lastIndexOf(".")).toLowerCase();
            String savepath = "club";
            ftpService.upload(savepath, rid + suffixName, file.getInputStream());

            Sys_file sys_file = new Sys_file();
            sys_file.setId(R.UU32());
            sys_file.setReid(club.getId());
            sys_file.setFilename(file.getSubmittedFileName());
            sys_file.setFilepath("/" + savepath + "/" + rid + suffixName);
            baseService.insert("sys_file", Chain.from(sys_file));
        }

        // A missing delFiles parameter counts as an empty array, so an edit without deletions
        // skips this loop.
        for (String s : delFiles == null ? new String[0] : delFiles) {
            Sys_file file = baseService.dao().fetch(Sys_file.class, Cnd.where("id", "=", s));
            ftpService.delete(file.getFilepath());
            baseService.dao().delete(Sys_file.class, s);
        }
        flushDict();
        return null;
    }

    /**
     * Returns one page of clubs with extra columns: the leader's name, the leader's unit name, and
     * cynum, which counts the club's sys_club_user rows with status 5. $condition is replaced by
     * the Cnd built below, which carries both the filters and the ordering.
     */
    @At
    @ViReturn
    public Object pageData(String searchName, String searchKeyword, int pageNumber, int pageSize, String pageOrderName, String pageOrderBy){
        Sql sql =  Sqls.create("""
            SELECT
                club.*,
                fzr.username fzrname,
                unit.`name` fzr_unit_name,
                ( SELECT count( 1 ) FROM sys_club_user scu WHERE scu.clubid = club.id AND scu.`status` = 5 ) cynum
            FROM
                `sys_club` club
                LEFT JOIN sys_user fzr ON club.fzr = fzr.id
                LEFT JOIN sys_unit unit ON fzr.unitid = unit.id
              $condition
        """);

        Cnd cnd = Cnd.NEW();
        // Users who hold neither sysadmin nor A06 see only clubs whose fzr equals their own user
        // id.
        if (!ShiroUtil.hasAnyRoles(new String[]{"sysadmin", "A06"})){
            cnd.and("club.fzr", "=", ShiroUtil.getPrincipalProperty("id"));
        }
        // The search applies only when the name and keyword are both present and the name passes
        // isColumnName; otherwise it is dropped. Example: "club.name" with "art" adds club.name
        // like '%art%'.
        if (Strings.isNotBlank(searchName) && Strings.isNotBlank(searchKeyword) && isColumnName(searchName)) {
            cnd.and(searchName, "like", "%" + searchKeyword + "%");
        }
        if (Strings.isNotBlank(pageOrderName) && Strings.isNotBlank(pageOrderBy) && isColumnName(pageOrderName)) {
            cnd.orderBy(pageOrderName, PageUtil.getOrder(pageOrderBy));
        } else {
            cnd.asc("club.code");
        }
        sql.setCondition(cnd);
        return sysClubService.listPage(pageNumber,pageSize,sql);
    }

    /**
     * Loads one club with the same extra columns as pageData. It adds its status 5 members under
     * clubuser and its sys_file rows under files.
     */
    @At
    @ViReturn
    public Object findOne(String id){
        Sql sql =  Sqls.create("""
            SELECT
                club.*,
                fzr.username fzrname,
                unit.`name` fzr_unit_name,
                ( SELECT count( 1 ) FROM sys_club_user scu WHERE scu.clubid = club.id AND scu.`status` = 5 ) cynum
            FROM
                `sys_club` club
                LEFT JOIN sys_user fzr ON club.fzr = fzr.id
                LEFT JOIN sys_unit unit ON fzr.unitid = unit.id where club.id=@id
        """);

        sql.setParam("id",id);

        Record record = sysClubService.list(sql).get(0);

        // FIELD gives each listed sf its position and any unlisted value 0. So unlisted values
        // sort first, then 1, 3, 4 and 5, with 2 last, and ties show the newest join_time first.
        record.set("clubuser",
                sysClubUserService.list(Sqls.create("""
                        SELECT
                            scu.*,
                            u.username,u.loginname,
                            u.sex,
                            u.mobile,
                            unit.`name` unitname
                        FROM
                            sys_club_user scu
                            LEFT JOIN sys_user u ON scu.userid = u.id
                            LEFT JOIN sys_unit unit ON u.unitid = unit.id
                            WHERE scu.clubid = @clubid and scu.status = 5
                            ORDER BY FIELD( scu.sf, 1, 3,4,5, 2 ),scu.join_time DESC
                        """).setParam("clubid",id))
        );

        record.set("files",baseService.dao().query("sys_file",Cnd.where("reid","=",id)));

        return record;
    }

    /**
     * Removes the leader's role row, all member rows, the club and its files, then rebuilds the
     * dictionary. The club is fetched first because its fzr value is needed to find the leader's
     * role row.
     */
    @At
    @ViReturn
    public Object delete(String id){
        Sys_club club = sysClubService.fetch(id);
        //删除工会负责人角色
        sysUserRoleService.clear(Cnd.where("userId","=",club.getFzr()).and("roleId","=", "c17d7a777dd24d36b4b268037b959faf").and("stid","=",id));
        //移除该工会成员
        sysClubUserService.clear(Cnd.where("clubid","=",id));
        sysClubService.delete(id);
        // Files are found by reid, which still works after the club row is gone. Each one is
        // deleted from FTP by its stored path and then from sys_file.
        List<Record> files = baseService.dao().query("sys_file", Cnd.where("reid", "=", id));
        files.forEach(file->{
            ftpService.delete(file.getString("filepath"));
            baseService.dao().delete(Sys_file.class,file.getString("id"));
        });
        flushDict();
        return null;
    }

    /**
     * Accepts a bare identifier or one qualifier plus an identifier, such as "code" or
     * "club.code"; "club.code desc" and "a.b.c" fail. Callers check request values with it before
     * using them as Cnd column names.
     */
    private static boolean isColumnName(String name) {
        return name.matches("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?");
    }

    /**
     * Deletes every dictionary entry under the fixed parent id and inserts one entry per queried
     * club, copying its name and code.
     */
    private void flushDict(){
        sysDictService.clear(Cnd.where("parentId","=","c8708f460bcc4fb6951cb3d613cb0296"));
        List<Sys_club> clubs = sysClubService.query();
        for (Sys_club club:clubs){
            Sys_dict dict = new Sys_dict();
            dict.setParentId("c8708f460bcc4fb6951cb3d613cb0296");
            dict.setName(club.getName());
            dict.setCode(club.getCode());
            sysDictService.insert(dict);
        }
    }

    /**
     * Sets or clears isjs by writing the whole fetched entity back; unlike add, edit and delete,
     * it does not rebuild the dictionary.
     */
    @At
    @ViReturn
    public Object dissolve(String id,Boolean isjs){
        Sys_club club = sysClubService.fetch(id);
        club.setIsjs(isjs);
        sysClubService.update(club);
        return null ;
    }
    
    /**
     * Builds a one-node tree. The root has id "0" and is named after the first Sys_gx row, or
     * "------" if there is none, with clubs under child. Admin roles get all clubs ordered by
     * code; others get clubs whose id appears as stid in their own club-role rows. Any exception
     * becomes an error Result.
     */
    @At
    public Object getClubTreeData(){
    	try { 
			List<Record> list=new ArrayList<Record>();
			Sys_gx gx = sysGxService.fetch(Cnd.NEW());
			
			Record record=new Record();
			record.set("id", "0");
			if(gx!=null) {
				record.set("name", gx.getGxname());
			}else {
				record.set("name", "------");
			}
			if(ShiroUtil.hasAnyRoles(new String[]{"sysadmin", "A06"})){
				record.set("child", sysClubService.query(Cnd.NEW().asc("code")));
			}else{
			    Cnd cnd = Cnd.NEW();
                cnd.and(new Static("id in (select stid from sys_user_role where userId = '"+ShiroUtil.getPrincipalProperty("id")+"' and roleid = 'c17d7a777dd24d36b4b268037b959faf')"));

                record.set("child", sysClubService.query(cnd));
			}
			list.add(record);			
			return Result.success().addData(list);	
		} catch (Exception e) {
			return Result.error("获取工会信息失败");
		}
    }
}
