/*
 * Backs the school activity results-entry page with JSON endpoints: a paged list of school event
 * entries with their result counts, wholesale replacement of an event's results, athlete
 * registration that creates a user account when the login name is new, and read-only queries for
 * applicants, unions, and individual or team results. Queries are raw SQL, filled either through a
 * $condition placeholder built from a CndPlus or through @-named parameters. The methods do not
 * call each other and share only the three injected services.
 */
package io.v.nutz.activity.controller.school;

import cn.wizzer.framework.base.Result;

import io.v.nutz.activity.models.ActivityBasicUnion;
import io.v.nutz.activity.models.ActivityBasicUnit;
import io.v.nutz.activity.models.ActivityResults;
import io.v.nutz.activity.models.ActivitySchoolApply;
import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.dao.CndPlus;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.service.ViService;
import io.v.nutz.sys.models.Sys_user;

import java.util.Arrays;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.apache.shiro.crypto.hash.Sha256Hash;
import org.apache.shiro.util.ByteSource;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.SqlExpressionGroup;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.random.R;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;
import org.nutz.trans.Trans;

/**
 * 追记成绩录入
 */
@IocBean
@Ok("json:full")
@At("/platform/activity/results/input")
@RequiresAuthentication
public class ActivityResultsController {
	@Inject("ActivityResults")
	private ViService<ActivityResults> resultsViService;

	@Inject("ActivitySchoolApply")
	private ViService<ActivitySchoolApply> activitySchoolApplyViService;
    @Inject("Sys_user")
	private ViService<Sys_user> sysUserViService;

	@At({""})
	@Ok("beetl:platform/activity/school/ActivityResults.html")
	@RequiresPermissions("activity.results.input")
	public void index() {}
	/*
	* 分页查询项目
	* */
	@At
	@ViReturn
	public Object pageData(String groupName,
						   PageForm page,
						   String activityId,
						   String eventId,
						   String[] isMenWomen) {
		CndPlus cnd = CndPlus.create();
		Sql sql = Sqls.create("SELECT\n" +
				"	ase.id,\n" +
				"	ase.activityId,\n" +
				"	ase.eventId,\n" +
				"	ae.projectType awardsMode,\n" +
				"	ae.allName,\n" +
				"	ae.isMenWomen,\n" +
				"	school.`name` ,\n" +
				"	( SELECT COUNT( 1 ) FROM activity_results ar WHERE ar.eventId = ase.eventId and ar.activityId=ase.activityId) rs\n" +
				"FROM\n" +
				"	activity_school_event ase\n" +
				"	LEFT JOIN activity_event ae ON ase.eventId = ae.id\n" +
				"	LEFT JOIN activity_school school ON school.id = ase.activityId\n" +
				"	LEFT JOIN activity_basic_settings abs ON abs.id=ae.competitionCategory\n" +
				"	$condition\n");
		// activityId is always added, even when null, while eventId goes through andExcludeEmpty,
		// so an empty eventId drops that filter and lists every event.
		cnd.and("ase.activityId", "=", activityId);
		Vi.cndPlus(cnd, "abs.`name`","=",groupName);
		cnd.andExcludeEmpty("ae.id","=",eventId);
		SqlExpressionGroup sqlExpressionGroup = new SqlExpressionGroup();
		SqlExpressionGroup typeGroup = new SqlExpressionGroup();
		// A null array becomes empty so the stream checks below can run unconditionally.
		if (isMenWomen == null) {
			isMenWomen = new String[0];
		}
		// isMenWomen carries mixed filter codes: "2" and "3" select ae.isMenWomen 1 and 2, while
		// "4" and "5" select ae.projectType 1 and 2. For example, ["2","3","5"] yields
		// (ae.isMenWomen=1 OR ae.isMenWomen=2) AND (ae.projectType=2).
		if (Arrays.stream(isMenWomen).anyMatch(a->a.equals("2"))){
			sqlExpressionGroup.and("ae.isMenWomen","=",1);
		}
		if (Arrays.stream(isMenWomen).anyMatch(a->a.equals("3"))){
			sqlExpressionGroup.or("ae.isMenWomen","=",2);
		}
		if (Arrays.stream(isMenWomen).anyMatch(a->a.equals("4"))){
			typeGroup.or("ae.projectType","=",1);
		}
		if (Arrays.stream(isMenWomen).anyMatch(a->a.equals("5"))){
			typeGroup.or("ae.projectType","=",2);
		}
		// A group is added only when it holds an expression, so leaving a whole category unticked
		// places no restriction on it.
		if (sqlExpressionGroup.getExps().size()>0){
			cnd.and(sqlExpressionGroup);
		}
		if (typeGroup.getExps().size()>0){
			cnd.and(typeGroup);
		}
		cnd.desc("allName");
		sql.setCondition(cnd);
		return resultsViService.listPageMap(page.getPageNumber(), page.getPageSize(), sql);
	}

	/**
	 * 成绩录入保存
	 */
	@At
	@ViReturn
	public Object doAdd(@Param("activityResults") ActivityResults[] activityResults,String activityId,String eventId) {
		// The pair's existing results are deleted before the submitted array is inserted, so each
		// call must send the complete result set for the event. An empty array leaves the event
		// with no results.
		resultsViService.clear(Cnd.where("activityId","=",activityId).and("eventId","=",eventId));
		resultsViService.insert(activityResults);
		return null;
	}
	/**
	 * 保存运动员
	 */
	@At
	@ViReturn
	public Object doAddUser(ActivitySchoolApply activitySchoolApply){
		Sys_user sysUser = sysUserViService.fetch(Cnd.where("loginname", "=", activitySchoolApply.getLoginname()));
		// There are three outcomes. If the login name exists under a different username, an error
		// is returned. If no user exists, both the user and the application are created. If the
		// user exists with a matching name, only the application is inserted.
		if (sysUser!=null&&sysUser.getLoginname().equals(activitySchoolApply.getLoginname())&&!sysUser.getUsername().equals(activitySchoolApply.getUsername())){
			return Result.error("工号已存在，请检查姓名和工号是否一致！");
		} else if (sysUser==null){
			// Running inside Trans.exec means an exception, such as a missing unit or union in the
			// lookups below, also rolls back the freshly inserted user.
			Trans.exec(()->{
				Sys_user user = new Sys_user();
				user.setId(R.UU32());
				String salt = R.UU32();
				user.setSalt(salt);
				// The password is a SHA-256 hash of a random 16-character value, salted and hashed
				// 1024 times. The plaintext is never stored or returned.
				user.setPassword(new Sha256Hash(R.UU16(), ByteSource.Util.bytes(salt), 1024).toHex());
				user.setUsername(activitySchoolApply.getUsername());
				user.setLoginname(activitySchoolApply.getLoginname());
				user.setSex(activitySchoolApply.getSex());
				user.setUnitid(activitySchoolApply.getUnitId());
				user.setMobile(activitySchoolApply.getMobile());
				sysUserViService.insert(user);
				// The union is reached through the unit of the submitted unitId, and its id and
				// name are copied onto the application.
				ActivityBasicUnit activityBasicUnit = activitySchoolApplyViService.dao().fetch(ActivityBasicUnit.class,Cnd.where("id","=",user.getUnitid()));
				ActivityBasicUnion basicUnion = activitySchoolApplyViService.dao().fetch(ActivityBasicUnion.class,Cnd.where("id","=",activityBasicUnit.getUnionid()));
				activitySchoolApply.setUserId(user.getId());
				activitySchoolApply.setApplyDate(DateUtil.getDate());
				activitySchoolApply.setSex(user.getSex());
				activitySchoolApply.setUnitId(user.getUnitid());
				activitySchoolApply.setActivityUnionId(basicUnion.getId());
				activitySchoolApply.setActivityUnionName(basicUnion.getUnionname());
				activitySchoolApplyViService.insert(activitySchoolApply);
			});
		}else if (sysUser!=null){
			// For an existing user, sex and unit come from the stored account and override the
			// submitted values; union fields are left as submitted.
			activitySchoolApply.setUserId(sysUser.getId());
			activitySchoolApply.setApplyDate(DateUtil.getDate());
			activitySchoolApply.setSex(sysUser.getSex());
			activitySchoolApply.setUnitId(sysUser.getUnitid());
			activitySchoolApplyViService.insert(activitySchoolApply);
		}
	// Success returns null; only the name mismatch returns an error Result.
	return null;
	}
	/**
	 * 查询同组的用户
	 */
    @At
	@ViReturn
	public Object getUserList(String activityId,String eventId,Integer isMenWomen){
		CndPlus cnd = CndPlus.create();
		Sql sql = Sqls.create("SELECT\n" +
				"	u.id,u.username,u.loginname,u.unionId,\n " +
				"	u.unionname,u.sex\n" +
				"FROM\n" +
				"	activity_school_apply asa\n" +
				"	LEFT JOIN `user` u ON u.id = asa.userId $condition\n");
		cnd.and("asa.activityId","=",activityId);
		cnd.and("asa.eventId","=",eventId);
		// Only applications with awardsMode 1 are listed.
		cnd.and("asa.awardsMode","=",1);
		// isMenWomen 1 restricts to 男 (male) and 2 to 女 (female); null or any other value applies
		// no sex filter.
		if (isMenWomen!=null&&isMenWomen==1){
			cnd.and("u.sex","=","男");
		}
		if (isMenWomen!=null&&isMenWomen==2){
			cnd.and("u.sex","=","女");
		}
		sql.setCondition(cnd);
		return activitySchoolApplyViService.listMap(sql);
	}

	/**
	 * 校验学校名称
	 */
	@At
	@ViReturn
	public  Object getUnionDetails(String activityId,String eventId,String unionId){
		// Returns how many applications this union has for the event, so a non-zero count means
		// the union is already entered.
		return activitySchoolApplyViService.count(Cnd.where("activityId","=",activityId)
				.and("eventId","=",eventId).and("unionId","=",unionId));
	}
	/*
	    * 查询校组
	    */
    @At
	@ViReturn
	public Object getUnionList(String activityId,String eventId){
		// Grouping by un.unionname returns one row per union name even when several applicants
		// share it.
		Sql sql = Sqls.create("\n" +
				"SELECT\n" +
				"	un.id,\n" +
				"	un.unionname\n" +
				"FROM\n" +
				"	activity_school_apply asa\n" +
				"	LEFT JOIN sys_union un ON un.id = asa.unionId\n" +
				"WHERE\n" +
				"	asa.activityId = @activityId\n" +
				"	AND asa.eventId = @eventId\n" +
				"\n" +
				"GROUP BY\n" +
				"	un.unionname\n")
				.setParam("activityId",activityId)
				.setParam("eventId",eventId);
		return activitySchoolApplyViService.list(sql);
	}
	/**
	 * 查询个人成绩
	 */
	@At
	@ViReturn
	public Object getUserData(String activityId,String eventId,Integer isMenWomen){
		CndPlus cnd = CndPlus.create();
		// Individual results joined to their users, sorted by ranking ascending, with the same
		// isMenWomen-to-sex mapping as getUserList.
		Sql sql = Sqls.create("SELECT\n" +
				"    ar.id,\n" +
				"	ar.userId,\n" +
				"	ar.activityId,\n" +
				"	ar.eventId,\n" +
				"	u.username,\n" +
				"	u.unionId unionId,\n" +
				"	u.unionname,\n" +
				"	u.sex,\n" +
				"	ar.integral,\n" +
				"	ar.numberOfPeople,\n" +
				"	ar.ranking,\n" +
				"	ar.isTeamPersonal\n" +
				"FROM\n" +
				"	`activity_results` ar\n" +
				"	LEFT JOIN `user` u ON ar.userId = u.id $condition\n");
		cnd.and("ar.activityId","=",activityId);
		cnd.and("ar.eventId","=",eventId);
		if (isMenWomen!=null&&isMenWomen==1){
			cnd.and("u.sex","=","男");
		}
		if (isMenWomen!=null&&isMenWomen==2){
			cnd.and("u.sex","=","女");
		}
		cnd.asc("ar.ranking");
		sql.setCondition(cnd);
		return resultsViService.listMap(sql);
	}
	/**
	 * 查询团队成绩
	 */
	@At
	@ViReturn
	public Object getUnionData(String activityId,String eventId){
		// Only rows with isTeamPersonal = 2 are returned, ordered by ranking ascending.
		Sql sql = Sqls.create("SELECT\n" +
				"	ar.id,\n" +
				"	ar.activityId,\n" +
				"	ar.eventId,\n" +
				"	ar.ranking,\n" +
				"	ar.unionId,\n" +
				"	ar.numberOfPeople,\n" +
				"	ar.integral,\n" +
				"	ar.isTeamPersonal\n" +
				"FROM\n" +
				"	activity_results ar\n" +
				"WHERE\n" +
				"	ar.isTeamPersonal = 2\n" +
				"	AND ar.activityId = @activityId\n" +
				"	AND ar.eventId = @eventId\n" +
				"	ORDER BY ar.ranking asc\n").setParam("activityId",activityId)
				.setParam("eventId",eventId);
		return  resultsViService.listMap(sql);

	}

}
