/*
 * Backs the admin pages for activity unions (ActivityBasicUnion) and the level-2 units
 * (ActivityBasicUnit) attached to them, answering each URL-mapped action with JSON. Most actions
 * build a Nutz Cnd or a raw Sql, run it through the injected ViService instances or the sys
 * services, and wrap the outcome in Result.success or Result.error inside a try/catch. The
 * @ViReturn actions return raw values or null instead. A unit belongs to a union through the
 * unionid column of activity_basic_unit, and a user's union-scoped role is a sys_user_role row
 * carrying a unionid. Actions that change role rows then clear the role service cache, and some
 * also clear the user cache, so later role lookups read fresh data.
 */
package io.v.nutz.activity.controller.basic;

import cn.wizzer.framework.base.Result;

import io.v.nutz.activity.models.ActivityBasicUnion;
import io.v.nutz.activity.models.ActivityBasicUnit;
import io.v.nutz.activity.models.ActivitySchoolApply;
import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.PageUtil;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.lang.Lang;
import io.v.nutz.service.ViService;
import io.v.nutz.sys.models.Sys_dict;
import io.v.nutz.sys.models.Sys_role;
import io.v.nutz.sys.models.Sys_unit;
import io.v.nutz.sys.models.Sys_user;
import io.v.nutz.sys.models.Sys_user_role;
import io.v.nutz.sys.services.SysDictService;
import io.v.nutz.sys.services.SysRoleService;
import io.v.nutz.sys.services.SysUserRoleService;
import io.v.nutz.sys.services.SysUserService;
import io.v.nutz.web.commons.utils.ShiroUtil;

import java.util.List;

import org.apache.shiro.authz.annotation.Logical;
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
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@IocBean
@At({"/platform/activity/basic/union", "/platform/activity/basic/union2"})
@Ok("json:full")
public class ActivityUnionController {

	private static final Logger log = LoggerFactory.getLogger(ActivityUnionController.class);

	// Serves ActivityBasicUnion rows, but its dao() and table-name overloads are also used below
	// for ActivityBasicUnit, Sys_unit, ActivitySchoolApply and the sys_user_role table.
	@Inject("ActivityBasicUnion")
	private ViService<ActivityBasicUnion> sysUnionService;

	// Serves ActivityBasicUnit rows, the activity_basic_unit table whose unionid column ties a
	// unit to a union.
	@Inject("ActivityBasicUnit")
	private ViService<ActivityBasicUnit> sysUnitService;

	@Inject
	private SysDictService sysDictService;

	@Inject
	private SysUserRoleService sysUserRoleService;

	@Inject
	private SysRoleService sysRoleService;

	@Inject
	private SysUserService sysUserService;

	// Only renders the page template; the page loads its data through the other actions.
	@At("")
	@Ok("beetl:platform/activity/basic/ActivityUnion.html")
	@RequiresPermissions(value = {"activity.basic.union", "activity.basic.union2"}, logical = Logical.OR)
	public void index() {
	}

	// Returns true when the current subject holds the sysadmin or A06 role; unionTree uses it to
	// choose between the full union list and the caller's own union.
	private boolean checkRole() {
		if (ShiroUtil.hasAnyRoles(new String[] {"sysadmin", "A06"})) {
			return true;
		} else {
			return false;
		}
	}

	@At
	@ViReturn
	@RequiresPermissions(value = {"activity.basic.union", "activity.basic.union2"}, logical = Logical.OR)
	public Object changeSchoolUnionRole(String unionid, String roleId, String roleCode, String userId, int type) {
		// Type 1 grants the role named by roleCode and type 2 revokes roleId; any other type
		// changes nothing but still clears both caches and returns null.
		if (type == 1) {
			Sys_user_role role = new Sys_user_role();
			role.setUserId(userId);
			// The grant looks the role up by its code, not by roleId, so roleCode must match an
			// existing sys_role code for getId to succeed.
			Sys_role sysRole = sysRoleService.fetch(Cnd.where("code", "=", roleCode));
			role.setRoleId(sysRole.getId());
			// A blank unionid leaves the new row without a union, which is how school-level grants
			// differ from grassroots grants.
			if (Strings.isNotBlank(unionid)) {
				role.setUnionid(unionid);
			}
			sysUserRoleService.insert(role);
		} else if (type == 2) {
			// Revocation matches on role and user only, so it removes every such row whatever its
			// unionid.
			Cnd cnd = Cnd.where("roleId", "=", roleId).and("userId", "=", userId);
			sysUserRoleService.clear(cnd);
		}
		sysUserService.clearCache();// 清缓存
		sysRoleService.clearCache();
		return null;
	}

	@At
	@ViReturn
	public Object schoolUnionRoles(String unionid, String searchName, String searchKeyword) {
		// FIELD sorts roles in the listed code order; MySQL's FIELD returns 0 for a code not in
		// the list, so those roles sort ahead of all listed ones.
		Sql sql = Sqls.create("SELECT\n" + "	role.`name` rolename,\n"
				+ "	role.id roleid,\n" + " 	u.id,\n"
				+ "	u.username,\n" + "	u.loginname,\n" + "	u.mobile\n" + "FROM\n"
				+ "	sys_user_role sur\n"
				+ "	LEFT JOIN sys_role role ON sur.roleId = role.id\n"
				+ "	LEFT JOIN sys_dict dict ON dict.`code` = role.`code`\n"
				+ "	LEFT JOIN `user` u ON sur.userId = u.id\n" + "	$condition\n"
				+ "    order by FIELD( role.`code`, 'wyh01', 'wyh02', 'A06', 'wyh03', 'tamange', 'flwyh01', 'H10', 'xghng', 'xghkj' )\n");
		Cnd cnd = Cnd.NEW();
		// With a unionid, only roles whose dict entry sits under the GrassrootsCadres parent and
		// only users of that union are listed; without one, roles under SchoolRoles are listed for
		// all users.
		if (Strings.isNotBlank(unionid)) { // 基层学会领导
			cnd.and(new Static(
					"dict.parentId = ( SELECT id FROM sys_dict WHERE `code` = 'GrassrootsCadres' LIMIT 1)"));
			cnd.and("u.unionid", "=", unionid);
		} else { // 学校学会领导
			cnd.and(new Static("dict.parentId = ( SELECT id FROM sys_dict WHERE `code` = 'SchoolRoles' LIMIT 1)"));
		}
		// The search is applied only when Lang.notNull accepts both values and searchName passes
		// Vi.isColumnName, since the column name goes into the SQL as given.
		if (Lang.notNull(searchName, searchKeyword) && Vi.isColumnName(searchName)) {
			cnd.where().andLike(searchName, searchKeyword);
		}
		sql.setCondition(cnd);
		return sysDictService.list(sql);
	}

	/**
	 * 树形数据
	 * 
	 * @return
	 */
	@At
	public Object unionTree() {
		try {
			// Loads the activity unit whose id equals the current user's unit id; only the
			// non-admin branch reads it, to find that user's union.
			ActivityBasicUnit basicUnit = sysUnionService.dao().fetch(ActivityBasicUnit.class, Cnd.where("id", "=", Vi.getUnit().getId()));
			Record record = new Record();
			record.set("unionname", "工会委员会");
			if (checkRole()) {// 学校工会或工会管理员
				record.set("sysadmin", true);
				// Admins see every union sorted by unioncode; other users see only the union of
				// their own unit, so the list holds at most one row.
				record.set("childrens", sysUnionService.query(Cnd.NEW().asc("unioncode")));
			} else {// 基层人员登录
				record.set("sysadmin", false);
				Sql sql = Sqls.create("SELECT\n" + "	gh.*\n" + "FROM\n" + "	activity_basic_union gh\n" + "WHERE\n" + "	gh.id = @id\n")
						  .setParam("id", basicUnit.getUnionid());
				record.set("childrens", sysUnionService.list(sql));
			}
			// Any failure, such as a user whose unit has no activity_basic_unit row in the
			// non-admin branch, ends in Result.error.
			return Result.success().addData(record);
		} catch (Exception e) {
			e.printStackTrace();
			return Result.error();
		}
	}

	/**
	 * 基层学会分页数据
	 * 
	 * @param searchName
	 * @param searchKeyword
	 * @param pageNumber
	 * @param pageSize
	 * @param pageOrderName
	 * @param pageOrderBy
	 * @return
	 */
	@At
	public Object unionPageData(String searchName, String searchKeyword, int pageNumber, int pageSize, String pageOrderName, String pageOrderBy) {
		try {
			ActivityBasicUnit basicUnit = sysUnionService.dao().fetch(ActivityBasicUnit.class, Cnd.where("id", "=", Vi.getUnit().getId()));
			// Each union row gains its sys_union enable flag as unisEnable, its unit count, and a
			// GROUP_CONCAT of the users holding the fixed role for it; for example, two holders
			// give fzr as "Name1(login1),Name2(login2)".
			Sql sql = Sqls.create("SELECT\n" + "	gh.*,\n" + "	un.isEnable AS unisEnable,\n" + "	(SELECT COUNT(*) FROM activity_basic_unit WHERE unionid=gh.id) unitnum,\n"
								  + "	GROUP_CONCAT( fzr.username,'(',fzr.loginname,')' ) fzr\n" + "FROM\n" + "	activity_basic_union gh\n"
								  + "	LEFT JOIN sys_union un ON un.id = gh.id\n" + "	LEFT JOIN sys_user_role sur ON gh.id = sur.unionid \n"
								  + "	AND (sur.roleId = @ghfzrrole)\n" + "	LEFT JOIN sys_user fzr ON sur.userId = fzr.id $condition");
			// The same fixed role id is used by getUserAndFzr and doEditFzr, so all three read and
			// write the same set of role holders.
			sql.setParam("ghfzrrole", "5d342e614e9a48288d50154bcdcc75d3");

			Cnd cnd = Cnd.NEW();
			// Grouping by gh.id collapses the one-row-per-holder join back to one row per union,
			// which GROUP_CONCAT needs.
			cnd.groupBy("gh.id");
			if (Strings.isNotBlank(searchName) && Strings.isNotBlank(searchKeyword) && Vi.isColumnName(searchName)) {
				cnd.and(searchName, "like", "%" + searchKeyword + "%");
			}
			// Users without the sysadmin or A06 roles are limited to the union of their own unit.
			if (!ShiroUtil.hasAnyRoles("sysadmin,A06")) {
				cnd.and("gh.id", "=", basicUnit.getUnionid());
			}
			// A client sort column is used only if it passes Vi.isColumnName; otherwise rows are
			// ordered by unioncode.
			if (Strings.isNotBlank(pageOrderName) && Strings.isNotBlank(pageOrderBy) && Vi.isColumnName(pageOrderName))
				cnd.orderBy(pageOrderName, PageUtil.getOrder(pageOrderBy));
			else
				cnd.asc("unioncode");
			sql.setCondition(cnd);
			// listPageMap pages the grouped query with the given pageNumber and pageSize.
			return Result.success().addData(sysUnionService.listPageMap(pageNumber, pageSize, sql));
		} catch (Exception e) {
			e.printStackTrace();
			return Result.error();
		}
	}

	/**
	 * 添加基层学会
	 * 
	 * @param union
	 * @return
	 */
	@At
	public Object doAddUnion(ActivityBasicUnion union) {
		try {
			// Every union added here is tagged with source "activity" before the insert.
			union.setSource("activity");
			sysUnionService.insert(union);
			return Result.success();
		} catch (Exception e) {
			e.printStackTrace();
			return Result.error();
		}
	}

	/**
	 * 编辑基层学会
	 * 
	 * @param id
	 * @return
	 */
	@At
	public Object editUnion(String id) {
		try {
			return Result.success().addData(sysUnionService.fetch(id));
		} catch (Exception e) {
			e.printStackTrace();
			return Result.error();
		}
	}

	/**
	 * 编辑基层学会
	 * 
	 * @param union
	 * @return
	 */
	@At
	public Object doEditUnion(ActivityBasicUnion union) {
		try {
			// The whole bound object is written back by its primary key, so the fields the form
			// submits decide what is stored.
			sysUnionService.update(union);
			return Result.success();
		} catch (Exception e) {
			e.printStackTrace();
			return Result.error();
		}
	}

	/**
	 * 刷新sys_dict字典表
	 */
	@SuppressWarnings("unused")
	private void flushDict() {
		// 清理掉之前的数据并上传新的基层学会数据
		sysDictService.clear(Cnd.where("parentId", "=", "25dd6e291d6442e8ab475c603ae7f16d"));
		// Rebuilds the dict children of the fixed parent, one entry per union with its name and
		// code; clearing first keeps entries of deleted unions from lingering.
		List<ActivityBasicUnion> unions = sysUnionService.query();
		for (ActivityBasicUnion union : unions) {
			Sys_dict dict = new Sys_dict();
			dict.setParentId("25dd6e291d6442e8ab475c603ae7f16d");
			dict.setName(union.getUnionname());
			dict.setCode(union.getUnioncode());
			sysDictService.insert(dict);
		}
	}

	/**
	 * 刪除基层学会
	 * 
	 * @param id
	 * @return
	 */
	@At
	public Object doDeleteUnion(String id, boolean flag) {
		try {
			// With flag set, the union itself and its school apply rows are deleted; without it,
			// the union stays and each of its units gets back the unionid stored on the Sys_unit
			// row with the same id.
			if (flag) {
				sysUnionService.delete(id);
				
				// 删除学校申请记录
				sysUnionService.dao().clear(ActivitySchoolApply.class, Cnd.where("activityUnionId", "=", id));
			} else { // 原始学院单位中，用原始的值替换
				List<ActivityBasicUnit> unitList = sysUnitService.query(Cnd.where("unionId", "=", id));
				unitList.forEach(v -> {
					// Relies on each activity unit id also existing as a Sys_unit id, since the
					// restored value comes from that row.
					Sys_unit unit = sysUnionService.dao().fetch(Sys_unit.class, v.getId());
					sysUnitService.update(Chain.make("unionid", unit.getUnionid()), Cnd.where("id", "=", unit.getId()));
				});
			}
			// Runs in both branches and after the restore, so any unit still pointing at this
			// union ends with an empty unionid, including a unit whose restored value equals this
			// same id.
			sysUnionService.update("activity_basic_unit", Chain.make("unionid", ""), Cnd.where("unionid", "=", id));
			return Result.success();
		} catch (Exception e) {
			e.printStackTrace();
			return Result.error();
		}
	}

	/**
	 * 待选教师和待选主席单位教师
	 * 
	 * @param id
	 * @return
	 */
	@At
	public Object getUserAndFzr(String id) {
		try {
			// The data list holds users whose unit belongs to the union, and the value list holds
			// those who already have the fixed role for it; both label each user as
			// "username（loginname）-unitname".
			Sql sql = Sqls.create("SELECT u.id,u.username,u.loginname,CONCAT( u.username, '（', u.loginname, '）','-',u.unitname ) name from `user` u "
								  + "left join activity_basic_unit un on u.unitid=un.id  WHERE un.unionid = @id").setParam("id", id);
			Sql fzrSql = Sqls.create("SELECT u.id,u.username,u.loginname,CONCAT( u.username, '（', u.loginname, '）','-',u.unitname ) name from `user` u "
								   + "left join activity_basic_unit un on u.unitid=un.id left join sys_user_role sur on u.id = sur.userId  WHERE sur.unionid = @id and sur.userId is not null and sur.roleId = @roleid")
							   .setParam("id", id).setParam("roleid", "5d342e614e9a48288d50154bcdcc75d3");
			return Result.success().addData(Record.create().set("data", sysUnionService.list(sql)).set("value", sysUnionService.list(fzrSql)));
		} catch (Exception e) {
			return Result.error();
		}
	}

	/**
	 * 确认主席单位教师
	 * 
	 * @param unionid
	 * @param userids
	 * @return
	 */
	@At
	@RequiresPermissions(value = {"activity.basic.union", "activity.basic.union2"}, logical = Logical.OR)
	public Object doEditFzr(String unionid, String userids) {
		try {
			// Replaces the holder set: first all fixed-role rows for the union are deleted, then
			// one row is inserted per id in the JSON array userids, so "[]" removes every holder
			// and a repeated id yields repeated rows.
			sysUnionService.clear("sys_user_role", Cnd.where("unionid", "=", unionid).and("roleid", "=", "5d342e614e9a48288d50154bcdcc75d3"));
			for (String id : Json.fromJsonAsList(String.class, userids)) {
				sysUnionService.insert("sys_user_role", Chain.make("roleid", "5d342e614e9a48288d50154bcdcc75d3").add("userid", id).add("unionid", unionid));
			}
			sysUserService.clearCache();// 清缓存
			sysRoleService.clearCache();
			return Result.success();
		} catch (Exception e) {
			e.printStackTrace();
			return Result.error();
		}
	}

	/**
	 * 根据工会id获取相关二级学院信息
	 * 
	 * @param unionid
	 * @return
	 */
	@At
	public Object getUnitsByUnion(String unionid) {
		try {
			// A blank unionid returns success with no data rather than every unit.
			if (Strings.isNotBlank(unionid)) {
				return Result.success().addData(sysUnitService.query(Cnd.where("unionid", "=", unionid).and("unitlevel", "=", 2)));
			}
			return Result.success();
		} catch (Exception e) {
			return Result.error();
		}
	}

	/**
	 * 会员分页数据， 如果只有unitid， 就是二级学院学会相关数据。 二级学会相关数据
	 * 
	 * @param pageNumber
	 * @param pageSize
	 * @param pageOrderName
	 * @param pageOrderBy
	 * @return
	 */
	@At
	public Object hyPageData(String unitid, String unionid, String searchName, String searchKeyword, int pageNumber, int pageSize, String pageOrderName, String pageOrderBy) {
		try {
			Sql sql = Sqls.create("SELECT u.id,u.username,u.loginname,u.sex,u.unitname,u.mobile from member u  $condition");
			Cnd cnd = Cnd.NEW();
			// Members are limited to units of the given union by a subquery; a non-blank unitid
			// then narrows the list to that single unit.
			cnd.and("u.unitid", "in", Sqls.create("select id from activity_basic_unit where unionid=@unionid").setParam("unionid", unionid));
			if (Strings.isNotBlank(unitid)) {// 二级学会数据
				cnd.and("u.unitid", "=", unitid);
			}
			if (Strings.isNotBlank(searchName) && Strings.isNotBlank(searchKeyword) && Vi.isColumnName(searchName)) {
				cnd.and(searchName, "like", "%" + searchKeyword + "%");
			}
			if (Strings.isNotBlank(pageOrderName) && Strings.isNotBlank(pageOrderBy) && Vi.isColumnName(pageOrderName))
				cnd.orderBy(pageOrderName, PageUtil.getOrder(pageOrderBy));
			else
				cnd.asc("u.unitid");
			sql.setCondition(cnd);
			// Unlike unionPageData, this uses listPage on the member query.
			return Result.success().addData(sysUnionService.listPage(pageNumber, pageSize, sql));
		} catch (Exception e) {
			e.printStackTrace();
			return Result.error();
		}
	}

	/**
	 * 删除用户角色
	 * 
	 * @param userid
	 * @param roleid
	 * @return
	 */
	@At
	@Ok("json")
	@RequiresPermissions(value = {"activity.basic.union", "activity.basic.union2"}, logical = Logical.OR)
	public Object delSpy(String userid, String roleid) {
		try {
			// Removes the user's rows for that role in every union, then clears only the role
			// cache.
			sysUserRoleService.clear(Cnd.where("userid", "=", userid).and("roleid", "=", roleid));
			sysRoleService.clearCache();
			return Result.success();
		} catch (Exception e) {
			return Result.error();
		}
	}

	/**
	 * 设置用户角色---数组类型
	 * 
	 * @param userids
	 * @param roleids
	 * @return
	 */
	@At
	@RequiresPermissions(value = {"activity.basic.union", "activity.basic.union2"}, logical = Logical.OR)
	public Object doAddSpy(String[] userids, String roleids[]) {
		try {
			// Each user is paired with each role, so 2 users and 3 roles give 6 rows; deleting the
			// pair first keeps a repeated call from adding duplicates.
			for (String userid : userids) {
				for (String roleid : roleids) {
					sysUserRoleService.clear(Cnd.where("userId", "=", userid).and("roleId", "=", roleid));
					// The user and the user's unit are fetched again for every role, and the new
					// row takes its unionid from that unit.
					Sys_user user = sysUserService.fetch(userid);
					ActivityBasicUnit unit = sysUnitService.fetch(user.getUnitid());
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

	/**
	 * 获取用户列表
	 * 
	 * @param qxid
	 * @param unionid
	 * @return
	 */
	@At
	public Object spyPageData(String qxid, String unionid, String searchName, String searchKeyword, int pageNumber, int pageSize, String pageOrderName, String pageOrderBy) {
		try {
			Sql sql = Sqls.create("SELECT\n" + "	sur.roleId,\n" + "	sur.userId,\n" + "	u.username,\n" + "	u.loginname,\n" + "	un.`name` unitname,\n"
								  + "	fgh.unionname,\n" + "	role.`name` rolename\n" + "FROM\n" + "	`sys_user_role` sur\n" + "	left join sys_role role on sur.roleId = role.id\n"
								  + "	LEFT JOIN sys_user u ON u.id = sur.userId\n" + "	LEFT JOIN activity_basic_unit un ON u.unitid = un.id\n"
								  + "	LEFT JOIN activity_basic_union fgh ON un.unionid = fgh.id  $condition");

			Cnd cnd = Cnd.NEW();
			// Only users whose unit belongs to the union are listed; qxid picks one role,
			// otherwise any role whose dict entry sits under the fixed parent.
			cnd.and("un.unionid", "=", unionid);
			if (Strings.isNotBlank(qxid)) {
				cnd.and("sur.roleId", "=", qxid);
			} else {
				// The subquery is packed into the column name and the trailing "and 1" meets the
				// appended "= 1", so the generated SQL reads "sur.roleId in (...) and 1 = 1".
				cnd.and("sur.roleId in (SELECT role.id from sys_dict dict left join sys_role role on dict.`code` = role.`code` WHERE parentId = 'ee99a74af42e4fe88ab7b1b414f792c1') and 1", "=", 1);
			}
			if (Strings.isNotBlank(searchName) && Strings.isNotBlank(searchKeyword) && Vi.isColumnName(searchName)) {
				cnd.where().andLike(searchName, searchKeyword);
			}
			if (Strings.isNotBlank(pageOrderName) && Strings.isNotBlank(pageOrderBy) && Vi.isColumnName(pageOrderName))
				cnd.orderBy(pageOrderName, PageUtil.getOrder(pageOrderBy));
			else
				cnd.asc("sur.roleId");
			sql.setCondition(cnd);
			return Result.success().addData(sysUnionService.listPage(pageNumber, pageSize, sql));
		} catch (Exception e) {
			e.printStackTrace();
			return Result.error();
		}
	}

	/**
	 * 获取单位信息
	 * 
	 * @param unionid
	 * @return
	 */
	@At
	public Object getDwAndZcdw(String unionid) {
		try {
			SqlExpressionGroup group = new SqlExpressionGroup();
			group.and("unionid", "is", null).or("unionid", "=", "").or("unionid", "=", unionid);
			// The data list holds every level-2 unit and the value list holds those already in the
			// union, both queried directly.
			return Result.success().addData(Record.create().set("data", sysUnitService.query(Cnd.where("unitlevel", "=", 2)))
										   .set("value", sysUnitService.query(Cnd.where("unionid", "=", unionid).and("unitlevel", "=", 2))));
		} catch (Exception e) {
			return Result.error();
		}
	}

	/**
	 * 将多个二级单位加入到一个工会
	 * 
	 * @param unionid
	 * @param unitids
	 * @return
	 */
	@At
	public Object doEditZcdw(String unionid, String unitids) {
		try {
			// Detaches every unit from the union first, then attaches each id in the JSON array,
			// so units left out of unitids lose the union.
			sysUnitService.execute(Sqls.create("UPDATE activity_basic_unit set unionid = null WHERE unionid=@id").setParam("id", unionid));
			for (String id : Json.fromJsonAsList(String.class, unitids)) {
				sysUnitService.update(Chain.make("unionid", unionid), Cnd.where("id", "=", id));
			}
			return Result.success();
		} catch (Exception e) {
			e.printStackTrace();
			return Result.error();
		}
	}

	/**
	 * 工会模态框内查询用户并且只查询同一个工会的人
	 * 
	 * @param query
	 * @param unionid
	 * @return
	 */
	@At
	public Object getUserByUnionId(String query, String unionid) {
		try {
			// Returns only the first page of 50 users in the union whose username or loginname
			// contains the query text.
			return Result.success().addData(sysUserService.listPage(1, 50, Sqls.create(
					"SELECT u.id,u.username,u.loginname,u.sex,u.mobile,u.zw,u.email\nfrom sys_user u left join activity_basic_unit un on u.unitid = un.id WHERE un.unionid = @unionid and (u.username LIKE @query or u.loginname like @query)")
																												.setParam("unionid", unionid).setParam("query", "%" + query + "%")));
		} catch (Exception e) {
			return Result.error();
		}
	}

	@At
	@ViReturn
	public Object isEnableChange(String id, boolean isEnable) { // 启用和禁用
		// Sets the union's isEnable flag, without the try/catch used by the Result-returning
		// actions.
		sysUnionService.update(Chain.make("isEnable", isEnable), Cnd.where("id", "=", id));
		return null;
	}

	@At
	@ViReturn
	public Object getActivityUnions() {
		// Returns every union in no set order.
		return sysUnionService.query();
	}

	@At
	@ViReturn
	public Object getActivityUnits(String unionId) {
		// A blank unionId lists all level-2 units; otherwise only that union's level-2 units, both
		// ordered by id.
		if (Strings.isBlank(unionId)) {
			return sysUnitService.dao().query(ActivityBasicUnit.class, Cnd.where("unitlevel", "=", 2).asc("id"));
		} else {
			return sysUnitService.dao().query(ActivityBasicUnit.class, Cnd.where("unionid", "=", unionId).and("unitlevel", "=", 2).asc("id"));
		}
	}

}
