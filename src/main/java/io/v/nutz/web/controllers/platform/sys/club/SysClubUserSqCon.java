/*
 * Lets the logged-in user browse clubs, apply to join, withdraw and list their own clubs, writing
 * the sys_club_user rows that the audit controller later moves through statuses 1, 3 and 5 (or 2
 * and 4 on rejection). submit and revocation both first delete the caller's row for the club, so
 * while rows come only through here each user has at most one row per club. pageData and getCount
 * share the same joined and not-joined conditions, so the counts match the two unfiltered lists.
 */
package io.v.nutz.web.controllers.platform.sys.club;

import cn.hutool.core.util.StrUtil;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.base.utils.PageUtil;
import io.v.nutz.sys.models.Sys_club_user;
import io.v.nutz.sys.services.SysClubService;
import io.v.nutz.sys.services.SysClubUserService;
import io.v.nutz.web.commons.utils.ShiroUtil;

import java.util.Objects;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

/**
 * 社团用户 控制器
 *
 */
@IocBean
@At("/platform/sys/club/sq")
@RequiresAuthentication
@Ok("json")
public class SysClubUserSqCon {
	@Inject
	private SysClubService sysClubService;
	@Inject
	private SysClubUserService sysClubUserService;
	@Inject
	private Dao dao;

	@At("")
	@Ok("beetl:/platform/sys/club/sqrt.html")
	@RequiresPermissions("sys.club.sq")
	public void index() {
	}

	@At("/mobile")
	@Ok("beetl:/mobile/club/inClub.html")
	public void mobile() {
	}

	/**
	 * 分页数据
	 * 
	 * @param isjr 是否已加入
	 */
	@At
	@ViReturn
	public Object pageData(Boolean isjr, String searchName, String searchKeyword, int pageNumber, int pageSize, String pageOrderName, String pageOrderBy, String clubType) {
		// For each club, cynum counts approved members (status 5) and approvalnum those awaiting
		// either level (1 or 3). status is the caller's own row status, or NULL when there is
		// none, and worknum and outnum split approved members by two userState values. The status
		// subquery needs at most one row per user and club, which submit keeps.
		Sql sql = Sqls.create("""
			SELECT club.*, fzr.username fzrname, unit.`name` fzr_unit_name, 
			(SELECT count( 1 ) FROM sys_club_user scu WHERE scu.clubid = club.id AND scu.`status` = 5 ) cynum, 
			(SELECT count( 1 ) FROM sys_club_user scu WHERE scu.clubid = club.id AND scu.`status` in (1, 3)) approvalnum, 
			(SELECT status FROM sys_club_user scu WHERE scu.clubid = club.id AND scu.userid = @userid) status, 
			(select count(*) from sys_user where userState='在职' and id in (select userid from sys_club_user where clubid = club.id and `status` = 5)) as worknum,
			(select count(*) from sys_user where userState='退休' and id in (select userid from sys_club_user where clubid = club.id and `status` = 5)) as outnum
			FROM `sys_club` club LEFT JOIN sys_user fzr ON club.fzr = fzr.id LEFT JOIN sys_unit unit ON fzr.unitid = unit.id
			$condition
			""").setParam("userid", ShiroUtil.getPrincipalProperty("id"));

		Cnd cnd = Cnd.NEW();
		cnd.and("isjs", "=", false);
		if (StrUtil.isNotBlank(clubType))
			cnd.and("club.type", "=", clubType);
		// isjr is unboxed and must be supplied. Nutz renders a condition as name, operator, value,
		// so the subquery is put in the name and ' and 1' = 1 closes it into valid SQL.
		if (isjr) {
			cnd.and("club.id in (SELECT clubid from sys_club_user WHERE userid = '" + ShiroUtil.getPrincipalProperty("id") + "') and 1", "=", 1);
		} else {
			// Joined means any row for the caller, whatever its status, and not joined means no
			// row outside statuses 2 and 4. A club that rejected the caller therefore appears in
			// both lists.
			cnd.and("club.id not in (SELECT clubid from sys_club_user WHERE userid = '" + ShiroUtil.getPrincipalProperty("id") + "' and status not in (2, 4) ) and 1", "=", 1);
		}
		if (Strings.isNotBlank(searchName) && Strings.isNotBlank(searchKeyword) && isColumnName(searchName))
			cnd.and(searchName, "like", ("%" + searchKeyword + "%"));
		if (Strings.isNotBlank(pageOrderName) && Strings.isNotBlank(pageOrderBy) && isColumnName(pageOrderName)) {
			cnd.orderBy(pageOrderName, PageUtil.getOrder(pageOrderBy));
		} else {
			cnd.desc("club.create_time");
		}
		sql.setCondition(cnd);
		return sysClubService.listPage(pageNumber, pageSize, sql);
	}

	@At
	@ViReturn
	public Object submit(String id) {
		// Deleting before inserting turns any earlier application, including a rejected one and
		// its auditList, into a fresh row, and keeps the status subquery in pageData
		// single-valued.
		sysClubUserService.clear(Cnd.where("clubid", "=", id).and("userid", "=", ShiroUtil.getPrincipalProperty("id")));
		Sys_club_user sys_club_user = new Sys_club_user();
		sys_club_user.setClubid(id);
		sys_club_user.setUserid(ShiroUtil.getPrincipalProperty("id").toString());
		sys_club_user.setJoin_time(DateUtil.getDate());
		sys_club_user.setSf(2);
		// Status 1 is the first-level pending state, and sf 2 is what the audit queries filter on.
		sys_club_user.setStatus(1);
		sys_club_user.setIsjf(false);
		sysClubUserService.insert(sys_club_user);
		return null;
	}

	@At
	@ViReturn
	public Object getCount() {
		// These use the same conditions as pageData's two branches but without clubType or search,
		// giving the unfiltered totals for each list.
		int hasJoinCount = dao.count("sys_club", Cnd.NEW().and("isjs", "=", false).and("id in (SELECT clubid from sys_club_user WHERE userid = '" + ShiroUtil.getPrincipalProperty("id") + "') and 1", "=", 1));
		int noJoinCount = dao.count("sys_club", Cnd.NEW().and("isjs", "=", false).and("id not in (SELECT clubid from sys_club_user WHERE userid = '" + ShiroUtil.getPrincipalProperty("id") + "' and status not in (2, 4) ) and 1", "=", 1));
		return new NutMap().setv("hasJoinCount", hasJoinCount).setv("noJoinCount", noJoinCount);
	}

	@At
	@ViReturn
	public Object revocation(String id) {
		// Removes the caller's row for the club whatever its status, including an approved
		// membership.
		sysClubUserService.clear(Cnd.where("clubid", "=", id).and("userid", "=", ShiroUtil.getPrincipalProperty("id")));
		return null;
	}

	@At
	@ViReturn
	public Object getInClubByCurUser() {
		// requireNonNull throws when the principal has no id property.
		String id = Objects.requireNonNull(ShiroUtil.getPrincipalProperty("id")).toString();
		// Lists clubs where the caller has a pending or approved row. The WHERE on cu makes the
		// LEFT JOIN behave as an inner join, and GROUP BY collapses duplicate rows per club.
		Sql sql = Sqls.create("""
			select
			   club.*
			from sys_club club
			   left join sys_club_user cu on club.id=cu.clubid
			where
			    cu.userid=@userid
			    and cu.status in (1, 3, 5)
			group by cu.clubid
			""").setParam("userid", id);
		return sysClubUserService.list(sql);
	}

	/**
	 * This is the same identifier check as in the audit controller, guarding searchName and
	 * pageOrderName.
	 */
	private static boolean isColumnName(String name) {
		return name.matches("`?[A-Za-z_][A-Za-z0-9_]*`?(\\.`?[A-Za-z_][A-Za-z0-9_]*`?)?");
	}
}
