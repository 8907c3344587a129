/*
 * Serves the audit pages for club membership applications and the JSON endpoints behind them, in
 * two levels. At the first level (type 1) a row moves from status 1 to 3 (approved) or 2
 * (rejected). At the second level (type 2) it moves from 3 to 5 or 4. check writes the new status
 * and prepends the auditor's entry to the row's auditList JSON array, and pageData, getMyClub and
 * getClubUser read the status and that array to split rows into awaiting and already audited.
 * Callers with role H02 but without sysadmin or A06 are narrowed to the clubs tied to them in
 * sys_user_role.
 */
package io.v.nutz.web.controllers.platform.sys.club;

import cn.hutool.core.util.StrUtil;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.PageUtil;
import io.v.nutz.sys.services.SysClubService;
import io.v.nutz.sys.services.SysClubUserService;
import io.v.nutz.web.commons.utils.ShiroUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.authz.annotation.Logical;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.Static;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.json.Json;
import org.nutz.json.JsonFormat;
import org.nutz.lang.Strings;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

/**
 * 社团用户 控制器
 *
 */
@IocBean
@At("/platform/sys/club/sh")
@Ok("json")
public class SysClubUserShCon {
	@Inject
	private SysClubService sysClubService;
	@Inject
	private SysClubUserService sysClubUserService;

	@At("/clubsh")
	@Ok("beetl:/platform/sys/club/shrt.html")
	@RequiresPermissions("sys.club.sh")
	public void index() {
	}

	//学校社团审核
	@At("/schoolsh")
	@Ok("beetl:/platform/sys/club/schoolsh.html")
	@RequiresPermissions("sys.club.schoolsh")
	public void schoolsh() {
	}

	@At("/mobile")
	@Ok("beetl:/mobile/club/clubAudit.html")
	public void mobile() {
	}

	@At("/schoolAudit")
	@Ok("beetl:/mobile/club/schoolAudit.html")
	public void schoolAudit() {
	}

	/**
	 * 分页数据
	 * 
	 * @param clubid 社团ID
	 */
	@At
	@ViReturn
	public Object pageData(String clubid, String searchName, String searchKeyword, int pageNumber, int pageSize, String pageOrderName, String pageOrderBy, Integer radioType, Integer type) {
		// Each sys_club_user row is joined to its club and to `user` for display fields, and
		// $condition receives the Cnd built below, so even the ordering has to travel through that
		// Cnd.
		Sql sql = Sqls.create("""
			SELECT
				scu.*,
				u.username,
				u.loginname,
				u.sex,
				u.mobile,
				u.userState,
				u.birthday,
				u.unionname,
				u.unitname,
				club.name clubname,
				u.personType rylx
			FROM
				sys_club_user scu
			LEFT JOIN sys_club club ON scu.clubid = club.id
				LEFT JOIN `user` u ON scu.userid = u.id
				left join sys_user su on su.id = scu.userid
			$condition
			""");

		Cnd cnd = Cnd.NEW();
		// Requiring u.username drops rows whose userid has no match in `user`, which the LEFT JOIN
		// would otherwise keep.
		cnd.and("u.username", "is not", null);
		// status is the pending status of the chosen level: type 1 gives 1, any other type gives
		// 3. type and radioType are unboxed here, so both must be supplied.
		int status = type == 1 ? 1 : 3;
		// radioType 1 lists what the caller may see at this level: sysadmin gets pending and later
		// rows (>=), while others get only rows past pending whose auditList holds an entry with
		// their id.
		if (radioType == 1) {
			if (ShiroUtil.hasAnyRoles("sysadmin")) {
				cnd.and("scu.status", ">=", status);
			} else {
				cnd.and("scu.status", ">", status);
				cnd.and(new Static("JSON_CONTAINS(auditList, JSON_OBJECT('auditUser', '" + ShiroUtil.getPrincipalProperty("id") + "'))"));
			}
		}
		// radioType 2 lists rows already past pending, and for non-admins only those they audited
		// themselves; for sysadmin it differs from radioType 1 only by leaving out the pending
		// rows.
		if (radioType == 2) {
			if (ShiroUtil.hasAnyRoles("sysadmin")) {
				cnd.and("scu.status", ">", status);
			} else {
				cnd.and("scu.status", ">", status);
				cnd.and(new Static("JSON_CONTAINS(auditList, JSON_OBJECT('auditUser', '" + ShiroUtil.getPrincipalProperty("id") + "'))"));
			}
		}
		// radioType 3 lists rows still pending at this level, with no auditor filter.
		if (radioType == 3) {
			cnd.and("scu.status", "=", status);
		}
		// Only rows with sf 2 are audited; submit in the application controller creates rows with
		// sf 2.
		cnd.and("sf", "=", 2);
		// andEX adds the club filter only when clubid is non-empty, so a blank clubid lists
		// members of every club.
		cnd.andEX("scu.clubid", "=", clubid);
		// Such callers see only clubs whose id is stored as stid on their own sys_user_role rows
		// for the fixed role id.
		if (!ShiroUtil.hasAnyRoles("sysadmin", "A06") && ShiroUtil.hasRole("H02")) {
			cnd.and(new Static("""
				scu.clubid IN ( SELECT stid FROM sys_user_role WHERE roleid = '%s' AND userid = '%s' AND stid IS NOT NULL )
				""".formatted("c17d7a777dd24d36b4b268037b959faf", ShiroUtil.getPrincipalProperty("id"))));

		}
		// A caller-supplied column name is spliced in only when isColumnName accepts it; otherwise
		// the search or sort is silently skipped.
		if (Strings.isNotBlank(searchName) && Strings.isNotBlank(searchKeyword) && isColumnName(searchName))
			cnd.and(searchName, "like", ("%" + searchKeyword + "%"));

		if (Strings.isNotBlank(pageOrderName) && Strings.isNotBlank(pageOrderBy) && isColumnName(pageOrderName)) {
			cnd.orderBy(pageOrderName, PageUtil.getOrder(pageOrderBy));
		} else {
			// The default sort goes in as a Static term because it has to follow the WHERE clause,
			// and 1=1 keeps the preceding AND valid. FIELD ranks status 1, 3, 5, 2, 4 as 1 to 5,
			// so first-level pending rows come first, then second-level pending, approved, and the
			// two rejected states.
			cnd.and(new Static(" 1=1 order by field(scu.status, 1, 3, 5, 2, 4), scu.clubid asc, scu.join_time desc"));
		}
		sql.setCondition(cnd);
		return sysClubService.listPage(pageNumber, pageSize, sql);
	}

	@At
	@ViReturn
	@RequiresPermissions(value = {"sys.club.sh", "sys.club.schoolsh"}, logical = Logical.OR)
	public Object check(String[] ids, Boolean flag, Integer type) {
		// ids are matched as strings, and every listed row gets the same status and the same audit
		// entry.
		Cnd cnd = Cnd.NEW();
		cnd.where().andInStrArray("id", ids);
		// A type other than 1 or 2 leaves status 0. flag is unboxed, so it must be supplied.
		int status = 0;
		if (type == 1) {
			status = flag ? 3 : 2;
		} else if (type == 2) {
			status = flag ? 5 : 4;
		}
		List<NutMap> auditList = new ArrayList<>();
		// getClubUser later reads auditState back from the first entry whose auditUser is the
		// caller.
		auditList.add(NutMap.NEW().addv("auditUser", ShiroUtil.getPrincipalProperty("id")).addv("auditState", flag));
		// the audit goes in front of the earlier ones, which stay (a school audit keeps the club's)
		sysClubUserService.execute(Sqls.create("UPDATE sys_club_user SET status = @status, auditList = JSON_MERGE_PRESERVE(@audit, IFNULL(auditList, '[]')) $condition")
				.setParam("status", status).setParam("audit", Json.toJson(auditList, JsonFormat.compact())).setCondition(cnd));
		return null;
	}

	/**
	 * 分页数据
	 */
	@At
	@ViReturn
	public Object getMyClub(String searchKeyword, int pageNumber, int pageSize, String clubType, int type) {
		// statusIn and status both name the pending status of the level: ('1') for type 1, ('3')
		// otherwise.
		String statusIn = type == 1 ? "('1')" : "('3')";
		// By default has_audit counts rows whose auditList names the caller, while sysadmin
		// instead counts every row past pending, as pageData does with radioType 2.
		String has_str = " and JSON_CONTAINS(auditList, JSON_OBJECT('auditUser', '" + ShiroUtil.getPrincipalProperty("id") + "')) ";
		int status = type == 1 ? 1 : 3;
		if (ShiroUtil.hasAnyRoles("sysadmin")) {
			has_str = " and status > " + status + " ";
		}
		// For each club, people_num counts approved members (status 5), no_audit counts sf 2 rows
		// pending at this level, and has_audit counts sf 2 rows already handled as chosen above.
		// Both strings are formatted into the text before Nutz parses it.
		Sql sql = Sqls.create("""
				select club.*, u.username as fzrname,
				(select count(*) from sys_club_user cu where cu.clubid = club.id and status in ('5')) as people_num,
				(select count(*) from sys_club_user cu where cu.clubid = club.id and sf = '2' and status in %s) as no_audit,
				(select count(*) from sys_club_user cu where cu.clubid = club.id and sf = '2' %s) as has_audit
				from sys_club club
				left join `user` u on club.fzr = u.id $condition""".formatted(statusIn, has_str)).setParam("userid", ShiroUtil.getPrincipalProperty("id"));

		Cnd cnd = Cnd.NEW();
		cnd.and("isjs", "=", false);
		if (!ShiroUtil.hasAnyRoles("sysadmin", "A06") && ShiroUtil.hasRole("H02")) {
			cnd.and(new Static("""
					club.id IN ( SELECT stid FROM sys_user_role WHERE roleid = '%s' AND userid = '%s' AND stid IS NOT NULL )
					""".formatted("c17d7a777dd24d36b4b268037b959faf", ShiroUtil.getPrincipalProperty("id"))));

		}
		if (StrUtil.isNotBlank(clubType))
			cnd.and("club.type", "=", clubType);
		if (Strings.isNotBlank(searchKeyword))
			cnd.and("club.name", "like", ("%" + searchKeyword + "%"));
		// Newest clubs come first, and only clubs with isjs false are listed.
		cnd.desc("club.create_time");
		sql.setCondition(cnd);
		return sysClubService.listPage(pageNumber, pageSize, sql);
	}

	/**
	 * 社团成员列表
	 * 
	 * @param id 社团ID
	 */
	@At
	@ViReturn
	public Object getClubUser(String id, String auditType, int type) {
		// A plain 1 or 3, the pending status of the level, is used by the notAudit filter.
		String statusIn = type == 1 ? "1" : "3";
		// This is the same audited test as in getMyClub, but without a leading and, because here
		// it becomes its own Static term.
		String has_str = " JSON_CONTAINS(auditList, JSON_OBJECT('auditUser', '" + ShiroUtil.getPrincipalProperty("id") + "')) ";
		int status = type == 1 ? 1 : 3;
		if (ShiroUtil.hasAnyRoles("sysadmin")) {
			has_str = " status > " + status + " ";
		}
		Sql sql = Sqls.create("""
			SELECT
				scu.*,
				u.username,
				u.loginname,
				u.sex,
				u.mobile,
				u.userState,
				u.birthday,
				u.unionname,
				u.unitname,
				club.name clubname,
				u.personType rylx
			FROM
				sys_club_user scu
			LEFT JOIN sys_club club ON scu.clubid = club.id
				LEFT JOIN `user` u ON scu.userid = u.id
				left join sys_user su on su.id = scu.userid
			$condition
			""");

		Cnd cnd = Cnd.NEW();
		cnd.and("u.username", "is not", null);
		cnd.and("sf", "=", 2);
		// notAudit keeps pending rows and hasAudit keeps audited rows. Any other value applies
		// neither filter and lists every sf 2 member of the club.
		if ("notAudit".equals(auditType))
			cnd.and("scu.status", "in", statusIn);
		if ("hasAudit".equals(auditType))
			cnd.and(new Static(has_str));
		// Without an id, andEX adds nothing and rows from all clubs are returned.
		cnd.andEX("scu.clubid", "=", id);
		if (!ShiroUtil.hasAnyRoles("sysadmin", "A06") && ShiroUtil.hasRole("H02")) {
			cnd.and(new Static("""
				scu.clubid IN ( SELECT stid FROM sys_user_role WHERE roleid = '%s' AND userid = '%s' AND stid IS NOT NULL )
				""".formatted("c17d7a777dd24d36b4b268037b959faf", ShiroUtil.getPrincipalProperty("id"))));

		}
		sql.setCondition(cnd);
		List<Record> list = sysClubService.list(sql);
		// For audited lists, each record gains auditState from the caller's own decision. Because
		// check prepends entries, the first match is the newest, and sysadmin takes the first
		// entry whoever made it. The value stays false when no entry matches and becomes null if
		// the match has no auditState; records without an auditList get no auditState key.
		if ("hasAudit".equals(auditType))
			list.forEach(item -> {
				if (item.getString("auditList") != null) {
					List<NutMap> auditList = Json.fromJsonAsList(NutMap.class, item.getString("auditList"));
					Boolean auditState = false;
					for (NutMap map : auditList) {
						if (ShiroUtil.hasAnyRoles("sysadmin") || map.getString("auditUser").equals(ShiroUtil.getPrincipalProperty("id"))) {
							auditState = map.get("auditState") == null ? null : map.getBoolean("auditState");
							break;
						}
					}
					item.put("auditState", auditState);
				}
			});
		return list;
	}

	/**
	 * Accepts a bare or table-qualified identifier, each part optionally in backticks, such as
	 * u.username or `scu`.`status`. Anything containing spaces, quotes or operators fails the
	 * match and never reaches the SQL as a column name.
	 */
	private static boolean isColumnName(String name) {
		return name.matches("`?[A-Za-z_][A-Za-z0-9_]*`?(\\.`?[A-Za-z_][A-Za-z0-9_]*`?)?");
	}
}
