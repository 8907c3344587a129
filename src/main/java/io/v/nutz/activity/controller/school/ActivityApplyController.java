/*
 * Serves the JSON endpoints behind the activity registration screens. Users are signed up for
 * school activities and their events, and the screens also list activities, events, candidates and
 * existing registrations. Most queries and several deletes are limited to the caller's union,
 * which getUnionId works out again on every call from the logged-in Shiro principal: unit, then
 * ActivityBasicUnit, then ActivityBasicUnion. Read endpoints fill a raw SQL text block's
 * $condition from a Cnd. Write endpoints stamp each ActivitySchoolApply with the caller's id, the
 * current date, a status, an awards mode and union fields, then insert it or pass it to
 * ActivitySchoolApplyService.doApplies. No state is shared between requests beyond the injected
 * services.
 */
package io.v.nutz.activity.controller.school;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;
import cn.wizzer.framework.base.Result;

import io.v.nutz.activity.models.ActivityBasicUnion;
import io.v.nutz.activity.models.ActivityBasicUnit;
import io.v.nutz.activity.models.ActivitySchool;
import io.v.nutz.activity.models.ActivitySchoolApply;
import io.v.nutz.activity.models.ActivitySchoolEvent;
import io.v.nutz.activity.models.ActivityTissuePerson;
import io.v.nutz.activity.services.ActivitySchoolApplyService;
import io.v.nutz.activity.services.ActivitySchoolService;
import io.v.nutz.activity.services.ActivitySchoolTeamService;
import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.service.SimpleService;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.dao.CndPlus;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.service.ViService;
import io.v.nutz.sys.models.Sys_unit;
import io.v.nutz.sys.models.Sys_user;
import io.v.nutz.sys.services.SysUserService;
import io.v.nutz.util.ShiroUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.aop.interceptor.async.Async;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.SqlExpressionGroup;
import org.nutz.dao.util.cri.Static;
import org.nutz.ioc.aop.Aop;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.lang.random.R;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;

@Ok("json:full")
@At("/platform/activity/apply")
@IocBean
@RequiresAuthentication
public class ActivityApplyController {

    @Inject
    private ActivitySchoolService activitySchoolService;

    @Inject
    protected SysUserService sysUserService;

    @Inject
    private ActivitySchoolApplyService activitySchoolApplyService;

    @Inject
    private ActivitySchoolTeamService activitySchoolTeamService;

    @Inject
    private SimpleService simpleService;

    /**
     * Named bean used only by pageData, because that query pages over activity_school_event rows
     * rather than applies.
     */
    @Inject("ActivitySchoolEvent")
    private ViService<ActivitySchoolEvent> activitySchoolEventViService;

    /**
     * The empty path renders the registration page template and needs the activity.apply
     * permission; every other action here only returns data.
     */
    @At("")
    @Ok("beetl:platform/activity/school/ActivityApply.html")
    @RequiresPermissions("activity.apply")
    public void index() {
    }

    /**
     * Lists applies one page at a time, joined to team name, activity name and event full name.
     * The caller's union is always a condition; activityId and eventId are added through
     * Vi.cndPlus. Rows sort by team name ascending, then identity descending, so within a team the
     * higher identity values come first.
     */
    @At
    @ViReturn
    public Object applyPageData(PageForm page, String activityId, String eventId) {
        Cnd cnd = CndPlus.create();
        Sql sql = Sqls.create("""
                SELECT
                	apply.*,team.`name`,acts.name actsname,ev.allName
                FROM
                	activity_school_apply apply LEFT JOIN activity_school_team team ON apply.teamId=team.id
                	 LEFT JOIN activity_school acts ON acts.id=apply.activityId
                	 LEFT JOIN activity_event ev ON ev.id = apply.eventId $condition
                """);
        // getUnionId returns an empty string for a user without a unit, so such a user only
        // matches applies whose activityUnionId is empty.
        cnd.and("apply.activityUnionId","=",getUnionId());
        Vi.cndPlus(cnd, "apply.activityId", "=", activityId);
        Vi.cndPlus(cnd, "apply.eventId", "=", eventId);
        cnd.asc("team.`name`");
        cnd.desc("apply.identity");
        sql.setCondition(cnd);
        return activitySchoolService.listPageMap(page.getPageNumber(), page.getPageSize(), sql);
    }

    /**
     * Lists the activities the caller may see, each with four counts. apply_num counts status-2
     * applies. applyed is true when the caller either applied or was applied for. LeaderCount and
     * CoachCount count the caller's union's leader and coach applies. The userid and unionId
     * parameters are bound once and reused by every subquery.
     */
    @At
    @ViReturn
    public Object activityData(Integer year,Integer isActivity) {
        Sql sql = Sqls.create("""
                SELECT
                    ba.`name` activityLevelName,
                	school.id,
                	school.planId,
                	school.NAME,
                	school.address,
                	school.applyStartTime,
                	school.applyEndTime,
                	school.startTime,
                	school.endTime,
                	school.unitSponsor,
                	school.unitJointly,
                	school.gameStyle,
                	school.funding,
                	school.applyWay,
                	school.personType,
                	school.activityLevel,
                	school.applyType,
                	(SELECT count( 1 ) FROM activity_school_apply app WHERE app.activityId = school.id AND app.`status` = 2 ) apply_num,
                	(SELECT count( 1 ) FROM activity_school_apply app WHERE app.activityId = school.id AND ( app.applyUser = @userid OR app.userId = @userid )) > 0 applyed,
                	(SELECT COUNT(1) FROM activity_school_apply app WHERE app.activityId=school.id AND app.unionId=@unionId AND app.unionLeader=TRUE)  LeaderCount,
                 	(SELECT COUNT(1) FROM activity_school_apply app WHERE app.activityId=school.id AND app.unionId=@unionId AND app.unionCoach=TRUE) CoachCount
                FROM
                	activity_school school
                	 LEFT JOIN activity_basic_settings ba ON ba.`code` = school.activityLevel
                $condition
                """).setParam("userid", ShiroUtil.getPrincipalProperty("id")).setParam("unionId",getUnionId());
        CndPlus cnd = CndPlus.create();
        // Closed activities and ones flagged isSave are always excluded, whatever filter the
        // caller passes.
        cnd.and("school.close", "!=", true);
        cnd.and("school.isSave", "!=", true);

        // isActivity 2 keeps activities whose application window contains the database's now(). 3
        // keeps those whose window has ended. Any other value adds no time condition. For example,
        // an activity with the current time between applyStartTime and applyEndTime shows under 2
        // but not under 3; once applyEndTime passes, it moves to 3.
        if(isActivity == 2) {
            cnd.and(new Static("now() >applyStartTime and now() < applyEndTime"));
        }else if(isActivity == 3){
            cnd.and(new Static("now() >  school.applyEndTime"));
        }
        // Callers holding none of the roles H04, gh08 or sysadmin only see activities whose
        // applyWay JSON array contains 1. Their user id must also appear in activity_user_scope
        // for the activity's group.
        if (!ShiroUtil.hasAnyRoles("H04,gh08,sysadmin")) {
            cnd.and(new Static("JSON_CONTAINS(school.applyWay,JSON_ARRAY( 1))>0"));
            cnd.and(new Static("(SELECT COUNT(1)  FROM activity_user_scope WHERE groupId=school.activityGroupId AND userId='%s') >0"
                    .formatted(ShiroUtil.getUserId())));
        }
        // The year compares against the year of applyStartTime, and the newest application start
        // comes first.
        Vi.cndPlus(cnd, "YEAR(school.applyStartTime)", "=", year);
        cnd.desc("school.applyStartTime");
        sql.setCondition(cnd);
        return activitySchoolService.listMap(sql);
    }
    /**
     * Builds one map for the team registration dialog. users holds candidates not yet registered
     * for this activity and event. list holds the union's current applies. awardsModeT and
     * awardsModeG split those applies by awards mode. The map also carries team, activity and
     * getEvent, the matching school event.
     */
    @At
    @ViReturn
    public Object getUniteApplyInfo(String endAgeDate, String startAgeDate, String activityId, String eventId,String schoolEventId, String projectType,Integer isMenWomen) {
        String union_id = getUnionId();
        Map result = new HashMap<>();
        Sys_user user = (Sys_user) ShiroUtil.getPrincipal();
        Sys_unit unit = user.getUnit();
        // The caller's Sys_unit id is used directly as the ActivityBasicUnit id, and that unit's
        // unionid limits the candidate users.
        ActivityBasicUnit activityBasicUnit = activitySchoolService.dao().fetch(ActivityBasicUnit.class, unit.getId());

        ActivitySchool activity = activitySchoolService.fetch(activityId);

        Sql sql = Sqls.create("""
                SELECT
                	u.id,
                	u.username,
                	u.unitid,
                	u.loginname,
                	u.sex,
                	u.birthday,
                	u.mobile,
                	un.`name` unitname
                FROM
                	sys_user u
                	LEFT JOIN activity_basic_unit un ON u.unitid = un.id
                    LEFT JOIN activity_basic_union uni ON un.unionid=uni.id
                $condition
                """);
        Cnd cnd = Cnd.NEW();
        // IFNULL turns a null userId into an empty string. Without it, a single null in the
        // subquery would make NOT IN evaluate to unknown for every user and return no candidates.
        cnd.and(new Static("u.id not in (SELECT IFNULL(app.userId,'') from activity_school_apply app WHERE app.activityId = '" + Sqls.escapeSqlFieldValue(activityId) + "' AND app.eventId='" + Sqls.escapeSqlFieldValue(eventId) + "')"));
        // Candidates must belong to the user scope group of the fetched activity, the same scope
        // activityData checks for non-privileged callers.
        cnd.and(new Static("u.id IN (SELECT userId FROM activity_user_scope aus WHERE aus.groupId='"+ activity.getActivityGroupId() + "')"));
        cnd.and("un.unionid", "=", activityBasicUnit.getUnionid());
        // isMenWomen 1 and 2 each restrict candidates to one sex value. Null or any other number
        // leaves sex unfiltered.
        if(isMenWomen!=null && isMenWomen ==1){
            cnd.and("u.sex","=","男");
        }
        if(isMenWomen!=null && isMenWomen ==2){
            cnd.and("u.sex","=","女");
        }
        // The birthday range runs only when startAgeDate is non-blank. It excludes the start bound
        // and includes the end bound, so a user born exactly on startAgeDate is left out and one
        // born on endAgeDate is kept.
        if (Strings.isNotBlank(startAgeDate)) {
            cnd.and("u.birthday", ">", startAgeDate);
            cnd.and("u.birthday", "<=", endAgeDate);
        }
        sql.setCondition(cnd);
        List<org.nutz.dao.entity.Record> userList = activitySchoolService.list(sql);
        userList.forEach(v->{
            // Rows without a birthday get no age key, so the front end sees it missing rather than
            // zero.
            if (Strings.isNotBlank(v.getString("birthday"))){
                v.set("age", DateUtil.ageOfNow(v.getString("birthday")));
            }
        });
        result.put("users", userList);
        // Existing applies for this event, activity and the caller's union, leaving out status 3.
        // Rows sort by identity descending, then by sex.
        Sql applySql = Sqls.create("""
                SELECT
                	asa.*
                
                FROM
                	activity_school_apply asa
                	LEFT JOIN activity_school_team team ON asa.teamId = team.id
                	LEFT JOIN sys_unit unit ON asa.unitId = unit.id
                WHERE
                	asa.eventId = @eventId
                	AND asa.activityId=@activityId
                	AND asa.activityUnionId = @unionid
                	AND asa.`status` != 3
                ORDER BY
                	asa.identity DESC,
                	asa.sex
                """).setParam("eventId", eventId).setParam("unionid", union_id).setParam("activityId", activityId);
        List<ActivitySchoolApply> list = activitySchoolApplyService.listEntity(applySql);
        // doApply stores mode "2" for the individual data array and "1" for appliedData3, so these
        // two lists separate those two sets. Both lists hold the same objects as list, so the ages
        // set just below also show up in them.
        List<ActivitySchoolApply> awardsModeT = list.stream().filter(v->v.getAwardsMode().equals("2")).collect(Collectors.toList());
        List<ActivitySchoolApply> awardsModeG = list.stream().filter(v->v.getAwardsMode().equals("1")).collect(Collectors.toList());
        list.forEach(v->{
            if (Strings.isNotBlank(v.getBirthday())){
                v.setAge(DateUtil.ageOfNow(v.getBirthday()));
            }
        });
        result.put("list", list);
        result.put("awardsModeT", awardsModeT);
        result.put("awardsModeG", awardsModeG);
        result.put("team", activitySchoolTeamService.query(Cnd.where("eventId", "=", eventId).and("activityId","=",activityId).asc("location")));
        result.put("activity", activity);
        // getEvents returns one map per activity_school_event row with its id under actId. The
        // dialog's event is the first map whose actId equals schoolEventId, or null when none
        // matches.
        List<NutMap> events =(List<NutMap>) getEvents(activityId);
        NutMap eve = events.stream().filter(v -> v.getString("actId").equals(schoolEventId)).findFirst().orElse(null);
        result.put("getEvent", eve);
        return result;
    }

    @At
    @ViReturn
    public Object getTeamId(String id) {
        // All teams of one activity across events, ordered by their location value.
        return activitySchoolTeamService.query(Cnd.where("activityId", "=", id).asc("location"));
    }

    @At
    @ViReturn
    public Object getActivityTeamId(String activityId,String eventId) {
        // Same as getTeamId but limited to one event as well.
        return activitySchoolTeamService.query(Cnd.where("activityId", "=", activityId).and("eventId","=",eventId).asc("location"));
    }


    /**
     * Type-ahead search for a leader. It returns at most the first 20 users of the caller's union
     * whose username or loginname is like keyWord. Anyone already holding identity 3 in this event
     * is excluded. personType "1" further requires member = 1.
     */
    @At
    @ViReturn
    public Object leaderSearch(String eventId, String keyWord,String personType) {
        String union_id = getUnionId();
        Sql sql = Sqls.create("""
                SELECT
                	u.id,
                	u.username,
                	u.unitid,
                	u.loginname,
                	u.sex,
                	u.mobile,
                	un.`name` unitname
                FROM
                	sys_user u
                	LEFT JOIN activity_basic_unit un ON u.unitid = un.id
                $condition
                """);
        Cnd cnd = Cnd.NEW();
        if (personType.equals("1")) {
            cnd.and("u.member", "=", "1");
        }

        cnd.and(new Static("u.id not in (SELECT IFNULL(app.userId,'') from activity_school_apply app WHERE app.eventId = '" + Sqls.escapeSqlFieldValue(eventId) + "' AND app.identity = 3)"));
        cnd.and("un.unionid", "=", union_id);
        // Nutz Cnd.limit takes a page number and page size, so this is page 1 with 20 rows.
        cnd.limit(1, 20);
        SqlExpressionGroup group = new SqlExpressionGroup();
        group.orLike("u.username", keyWord);
        group.orLike("u.loginname", keyWord);
        cnd.and(group);
        sql.setCondition(cnd);
        return activitySchoolApplyService.list(sql);
    }

    /**
     * Saves two batches of registrations for one event. data gets awards mode "2" and appliedData3
     * gets mode "1". Each entry is stamped with the caller as applyUser, status 2 when pass is
     * true or 0 otherwise, and the current date. unionId comes from the caller's Sys_unit, while
     * activityUnionId and its name come from the matching ActivityBasicUnit and
     * ActivityBasicUnion. Each non-empty batch goes to doApplies separately.
     */
    @At
    @ViReturn
    public Object doApply(@Param("data") ActivitySchoolApply[] applies,@Param("appliedData3")ActivitySchoolApply[] applies2,String eventId, boolean pass) {
        Sys_user user = (Sys_user) ShiroUtil.getPrincipal();
        Sys_unit unit = user.getUnit();
        String activityId = "";
        ActivityBasicUnit basicUnit = activitySchoolService.dao().fetch(ActivityBasicUnit.class,Cnd.where("id","=",unit.getId()));
        ActivityBasicUnion basicUnion = activitySchoolService.dao().fetch(ActivityBasicUnion.class,Cnd.where("id","=",basicUnit.getUnionid()));
        for (ActivitySchoolApply apply : applies) {
            // activityId is taken from the first element on each pass. After both loops it holds
            // applies2[0]'s activityId when applies2 is non-empty, otherwise applies[0]'s, and
            // both doApplies calls receive that value.
            activityId = applies[0].getActivityId();
            apply.setApplyUser(ShiroUtil.getPrincipalProperty("id").toString());
            apply.setStatus(pass ? 2 : 0);
            apply.setAwardsMode("2");
            apply.setApplyDate(io.v.nutz.base.utils.DateUtil.getDate());
            apply.setUnionId(unit.getUnionid());
            apply.setActivityUnionId(basicUnit.getUnionid());
            apply.setActivityUnionName(basicUnion.getUnionname());
        }
        for (ActivitySchoolApply apply2 : applies2) {
            activityId = applies2[0].getActivityId();
            apply2.setApplyUser(ShiroUtil.getPrincipalProperty("id").toString());
            apply2.setStatus(pass ? 2 : 0);
            apply2.setAwardsMode("1");
            apply2.setApplyDate(io.v.nutz.base.utils.DateUtil.getDate());
            apply2.setUnionId(unit.getUnionid());
            apply2.setActivityUnionId(basicUnit.getUnionid());
            apply2.setActivityUnionName(basicUnion.getUnionname());
        }

        // Empty arrays skip doApplies, so a request carrying only one kind of registration leaves
        // the other kind alone.
        if(applies.length> 0) {
            activitySchoolApplyService.doApplies(activityId, basicUnit.getUnionid() ,eventId, Arrays.asList(applies));
        }
        if(applies2.length>0){
            activitySchoolApplyService.doApplies(activityId,basicUnit.getUnionid(), eventId, Arrays.asList(applies2));
        }

        return null;
    }

    @At
    @ViReturn
    public Object doAddTeammateEnter(@Param("personalEnter") ActivitySchoolApply personalEnter,@Param("teammateEnter")ActivitySchoolApply teammateEnter) {
        personalEnter.setApplyUser(ShiroUtil.getPrincipalProperty("id").toString());
        personalEnter.setStatus(2);
        personalEnter.setAwardsMode("2");
        personalEnter.setApplyDate(io.v.nutz.base.utils.DateUtil.getDate());
        if(teammateEnter.getUserId() != null){
            teammateEnter.setApplyUser(ShiroUtil.getPrincipalProperty("id").toString());
            teammateEnter.setStatus(2);
            teammateEnter.setAwardsMode("2");
            teammateEnter.setApplyDate(io.v.nutz.base.utils.DateUtil.getDate());
            activitySchoolApplyService.insert(teammateEnter);
        }
        activitySchoolApplyService.insert(personalEnter);
        return null;
    }

    @At
    @ViReturn
    public Object doDelete(String id) {
        ActivitySchoolApply apply = activitySchoolApplyService.fetch(id);
        if (apply == null || !getUnionId().equals(apply.getActivityUnionId())) {
            return Result.error("只能删除本工会的报名");
        }
        activitySchoolApplyService.delete(id);
        return null;
    }

    /**
     * Resolves the caller's union id in three steps: Shiro principal to Sys_unit, unit id to
     * ActivityBasicUnit, its unionid to ActivityBasicUnion. Each call costs two database fetches.
     * It returns an empty string when the user has no unit.
     */
    private String getUnionId() {
        Sys_user user = (Sys_user) ShiroUtil.getPrincipal();
        Sys_unit unit = user.getUnit();
        if (unit == null) {
            return "";
        }
        ActivityBasicUnit basicUnit = activitySchoolService.dao().fetch(ActivityBasicUnit.class,Cnd.where("id","=",unit.getId()));
        ActivityBasicUnion basicUnion = activitySchoolService.dao().fetch(ActivityBasicUnion.class,Cnd.where("id","=",basicUnit.getUnionid()));
        return basicUnion.getId();
    }

    @At
    public Object getUserData(String userId) {
        Sql sql = Sqls.create("""
                SELECT
                	us.sex,
                	us.username,
                	us.loginname,
                	us.mobile,
                	er.unitid,
                	er.unitname,
                	er.unionid,
                	er.unionname
                FROM
                	sys_user us
                	LEFT JOIN `user` er ON us.id = er.id WHERE us.id=@userId
                """);
        sql.setParam("userId", userId);
        return Result.success().addData(sysUserService.list(sql).get(0));

    }

    @At
    public Object getActivityCount(String teamId) {
           Sql sql = Sqls.create("""
                SELECT COUNT(*) FROM activity_school_apply WHERE teamId=@teamId and activityUnionId=@unionId
                """);
           sql.setParam("teamId", teamId);
           sql.setParam("unionId", getUnionId());
        return activitySchoolApplyService.count(sql);
    }

    @At
    public Object getActivityUserCount(String eventId) {
        Sql sql = Sqls.create("""
                SELECT COUNT(*) FROM activity_school_apply WHERE userId=@userId and eventId=@eventId
                """);
        sql.setParam("userId", ShiroUtil.getPrincipalProperty("id"));
        sql.setParam("eventId", eventId);
        return activitySchoolApplyService.count(sql);
    }


    @At
    public Object getUserUnion(String query) {
        String union_id = getUnionId();
        Sql sql = Sqls.create("""
                select u.* FROM `user` u LEFT JOIN activity_basic_unit un ON u.unitid = un.id $condition""");
        Cnd cnd = Cnd.NEW();
        if (Strings.isNotBlank(query)) {
            SqlExpressionGroup group = new SqlExpressionGroup();
            group.orLike("u.username", query);
            group.orLike("u.loginname", query);
            cnd.and(group);
        }
        cnd.and("un.unionid", "=", union_id);
        sql.setCondition(cnd);
        return sysUserService.list(sql);

    }

    @At
    public Object findUserOne(String id) {
        try {
            Sql sql = Sqls.create("""
                    SELECT
                    	u.id,u.username,u.unitid,
                    	u.loginname,
                    	u.sex,
                    	u.mobile,
                    	un.`name` unitname\s
                    FROM
                    	sys_user u
                    	LEFT JOIN sys_unit un ON u.unitid = un.id Where u.id = @id""").setParam("id", id);
            return Result.success().addData(activitySchoolService.list(sql).get(0));
        } catch (Exception e) {
            e.printStackTrace();
            return Result.error();
        }
    }

    @At
    public Object doDeleteTeamUser(String id) {
        // Deletes one apply by id, but only if it belongs to the caller's union; a foreign id
        // matches nothing.
        return activitySchoolApplyService.clear(Cnd.where("id", "=", id).and("activityUnionId", "=", getUnionId()));
    }

    @At
    public Object getActivits(Integer year) {
        // Activities whose application started in the given year, newest first, with no union or
        // scope filter.
        return activitySchoolService.query(Cnd.where("YEAR(applyStartTime)", "=", year).desc("applyStartTime"));
    }

    @At
    public Object getEvents(String activityId) {
        Cnd cnd = CndPlus.create();
        Sql sql = Sqls.create("""
                SELECT
                    act.id actId,
                	act.*,
                  	ev.id,
                  	ev.competitionCategory,
                  	ev.distance,
                  	ev.sports,
                  	ev.projectType,
                  	ev.whetherEnable,
                  	ev.note,
                  	ev.allName,
                  	ev.isMenWomen,
                  	ev.isInterest
                FROM
                	activity_school_event act
                	LEFT JOIN  activity_event ev ON act.eventId = ev.id $condition
                """);
        Vi.cndPlus(cnd, "activityId", "=", activityId);
        sql.setCondition(cnd);
       return activitySchoolService.listMap(sql);
    }

    @At
    @ViReturn
    public Object joinMemberFamily(String[] applysId) {
        for (String s:applysId) {
            activitySchoolApplyService.clear(Cnd.where("id","=",s).and("activityUnionId","=",getUnionId()));
        }
        return null;
    }


    @At
    @ViReturn
    public Object pageData(String applyType,String isAudit,String groupName,String activityId,String eventId, Integer year, PageForm page, String[] isMenWomen) {
        Cnd cnd = CndPlus.create();
        Sql sql = Sqls.create("""
                SELECT
                	ase.*,
                  	school.`name`,
                  	school.applyWay,
                  	school.applyStartTime,
                  	school.applyEndTime,
                  	school.applyType,
                  	school.activityGroupId,
                  	eve.allName,
                  	eve.isInterest,
                  	eve.projectType,
                  	eve.isMenWomen,
                  	(SELECT ast.`name`  FROM activity_school_apply app LEFT JOIN activity_school_team ast ON ast.id = app.teamId  WHERE app.eventId = ase.eventId  AND app.activityId = ase.activityId  AND app.userId = @userId) activityTeamName,
                  	(SELECT COUNT(1) FROM activity_school_apply WHERE eventId=ase.eventId AND activityId=ase.activityId  and status=2 and activityUnionId=@unionId) applyNum,
                  	(SELECT COUNT(1) FROM activity_school_apply WHERE eventId = ase.eventId AND activityId = ase.activityId AND userId=@userId) userApply,
                  	(SELECT COUNT(1) FROM activity_school_apply WHERE eventId=ase.eventId AND activityId=ase.activityId  and status=2) totalApplyNum
                FROM
                	activity_school_event ase
                	LEFT JOIN activity_school school ON ase.activityId = school.id
                	LEFT JOIN activity_event eve ON ase.eventId=eve.id
                	LEFT JOIN activity_basic_settings abs ON abs.id=eve.competitionCategory
                $condition
                """).setParam("unionId",getUnionId()).setParam("userId",ShiroUtil.getUserId());
        if (!ShiroUtil.hasAnyRoles("H04,gh08,sysadmin")) {
            // Non-privileged callers get a LIKE on the text of applyWay rather than the
            // JSON_CONTAINS check activityData uses. They also get the same user scope condition.
            cnd.where().andLike("school.applyWay ", "1");
            cnd.and(new Static("(SELECT COUNT(1)  FROM activity_user_scope WHERE groupId=school.activityGroupId AND userId='%s') >0"
                    .formatted(ShiroUtil.getUserId())));
        }
        // groupName matches the activity_basic_settings row named by the event's
        // competitionCategory.
        Vi.cndPlus(cnd, "abs.`name`", "=", groupName);
        // isAudit "true" keeps events the caller has applied to. Any other non-blank value keeps
        // events with none of their applies. Blank adds no condition.
        if (Strings.isNotBlank(isAudit)) {
            cnd.and(new Static("(SELECT COUNT(1) FROM activity_school_apply WHERE eventId = ase.eventId AND activityId = ase.activityId AND userId='%s')%s0"
                    .formatted(ShiroUtil.getUserId(),isAudit.equals("true") ? ">":"=")));
        }
        Vi.cndPlus(cnd, "ase.activityId", "=", activityId);
        Vi.cndPlus(cnd, "ase.eventId", "=", eventId);
        Vi.cndPlus(cnd, "YEAR(school.applyStartTime)", "=", year);
        // Sorts by project type ascending, then by event full name descending.
        cnd.asc("eve.projectType").desc("eve.allName");
        sql.setCondition(cnd);
        return activitySchoolEventViService.listPageMap(page.getPageNumber(), page.getPageSize(), sql);
    }

    @At
    @ViReturn
    public Object doLeaderCoachHead(@Param("staffData") ActivitySchoolApply staffData,@Param("LeaderData") ActivitySchoolApply LeaderData,@Param("CoachData") ActivitySchoolApply CoachData,@Param("headData") ActivitySchoolApply headData) {
        if(staffData.getUserId() != null){
            ActivityBasicUnit basicUnit = activitySchoolService.dao().fetch(ActivityBasicUnit.class,Cnd.where("id","=",staffData.getUnitId()));
            ActivityBasicUnion basicUnion = activitySchoolService.dao().fetch(ActivityBasicUnion.class,Cnd.where("id","=",basicUnit.getUnionid()));
            activitySchoolApplyService.clear(Cnd.where("activityId", "=", staffData.getActivityId()).and("unionStaff", "=", true).and("unionId", "=", getUnionId()));
            staffData.setApplyUser(ShiroUtil.getPrincipalProperty("id").toString());
            staffData.setApplyDate(io.v.nutz.base.utils.DateUtil.getDate());
            staffData.setUnitname(basicUnit.getName());
            staffData.setActivityUnionId(basicUnion.getId());
            staffData.setActivityUnionName(basicUnion.getUnionname());
            activitySchoolApplyService.insert(staffData);
        }
        if(LeaderData.getUserId() != null){
            ActivityBasicUnit basicUnit = activitySchoolService.dao().fetch(ActivityBasicUnit.class,Cnd.where("id","=",LeaderData.getUnitId()));
            ActivityBasicUnion basicUnion = activitySchoolService.dao().fetch(ActivityBasicUnion.class,Cnd.where("id","=",basicUnit.getUnionid()));
            activitySchoolApplyService.clear(Cnd.where("activityId", "=", LeaderData.getActivityId()).and("unionLeader", "=", true).and("unionId", "=", getUnionId()));
            LeaderData.setApplyUser(ShiroUtil.getPrincipalProperty("id").toString());
            LeaderData.setApplyDate(io.v.nutz.base.utils.DateUtil.getDate());
            LeaderData.setUnitname(basicUnit.getName());
            LeaderData.setActivityUnionId(basicUnion.getId());
            LeaderData.setActivityUnionName(basicUnion.getUnionname());
            activitySchoolApplyService.insert(LeaderData);
        }
        if(CoachData.getUserId() != null){
            ActivityBasicUnit basicUnit = activitySchoolService.dao().fetch(ActivityBasicUnit.class,Cnd.where("id","=",CoachData.getUnitId()));
            ActivityBasicUnion basicUnion = activitySchoolService.dao().fetch(ActivityBasicUnion.class,Cnd.where("id","=",basicUnit.getUnionid()));
            activitySchoolApplyService.clear(Cnd.where("activityId", "=", CoachData.getActivityId()).and("unionCoach", "=", true).and("unionId", "=", getUnionId()));
            CoachData.setApplyUser(ShiroUtil.getPrincipalProperty("id").toString());
            CoachData.setApplyDate(io.v.nutz.base.utils.DateUtil.getDate());
            CoachData.setUnitname(basicUnit.getName());
            CoachData.setActivityUnionId(basicUnion.getId());
            CoachData.setActivityUnionName(basicUnion.getUnionname());
            activitySchoolApplyService.insert(CoachData);
        }
        if(headData.getUserId() != null){
            ActivityBasicUnit basicUnit = activitySchoolService.dao().fetch(ActivityBasicUnit.class,Cnd.where("id","=",headData.getUnitId()));
            ActivityBasicUnion basicUnion = activitySchoolService.dao().fetch(ActivityBasicUnion.class,Cnd.where("id","=",basicUnit.getUnionid()));
            activitySchoolApplyService.clear(Cnd.where("activityId", "=", headData.getActivityId()).and("unionHead", "=", true).and("unionId", "=", getUnionId()));
            headData.setApplyUser(ShiroUtil.getPrincipalProperty("id").toString());
            headData.setApplyDate(io.v.nutz.base.utils.DateUtil.getDate());
            headData.setUnitname(basicUnit.getName());
            headData.setActivityUnionId(basicUnion.getId());
            headData.setActivityUnionName(basicUnion.getUnionname());
            activitySchoolApplyService.insert(headData);
        }
        return null;
    }

    @At
    @ViReturn
    public Object getUnionCoachLeaderHead(String activityId) {
        // Reads the caller's union applies for an activity and picks the first record flagged as
        // coach, leader, head and staff. Missing roles come back as null.
        Map result = new HashMap<>();
        Sql sql = Sqls.create("""
                SELECT apply.*,us.unitname FROM activity_school_apply apply LEFT JOIN `user` us ON us.id=apply.userId WHERE apply.activityId=@activityId and apply.unionId=@unionId
                """);
        sql.setParam("unionId",getUnionId());
        sql.setParam("activityId",activityId);
        List<NutMap> list =  activitySchoolApplyService.listMap(sql);
        NutMap unionCoach =  list.stream().filter(v->v.getBoolean("unionCoach")).findFirst().orElse(null);
        NutMap unionLeader =  list.stream().filter(v->v.getBoolean("unionLeader")).findFirst().orElse(null);
        NutMap unionHead =  list.stream().filter(v->v.getBoolean("unionHead")).findFirst().orElse(null);
        NutMap unionStaff =  list.stream().filter(v->v.getBoolean("unionStaff")).findFirst().orElse(null);
        result.put("unionCoach",unionCoach);
        result.put("unionLeader",unionLeader);
        result.put("unionHead",unionHead);
        result.put("unionStaff",unionStaff);
        //userOptions
        ArrayList userOptions = new ArrayList<>();
        if(unionCoach != null) {
            userOptions.add( sysUserService.fetch(unionCoach.getString("userId")));
        }
        if(unionLeader != null) {
            userOptions.add( sysUserService.fetch(unionLeader.getString("userId")));
        }
        if(unionHead != null) {
            userOptions.add( sysUserService.fetch(unionHead.getString("userId")));
        }
        if(unionStaff != null) {
            userOptions.add(sysUserService.fetch(unionStaff.getString("userId")));
        }
        result.put("userOptions",userOptions);
        return result;
    }

    @At
    @ViReturn
    public Object getActivityData(String activityId) {
        // Applies of the activity with awards mode 1, the set doApply saves from appliedData3.
        return activitySchoolApplyService.query(Cnd.where("activityId", "=", activityId).and("awardsMode","=", 1));
    }

    @At
    @ViReturn
    public Object doDeleteApply(String activityId, String userId, String eventId) {
        return activitySchoolApplyService.clear(Cnd.where("activityId", "=", activityId).and("eventId", "=", eventId).and("userId", "=", userId));
    }

    @At
    @Async
    public Object doDeleteActivityRegister(String activityId, String userId) {
        Cnd cnd = Cnd.where("tissueId", "=", activityId).and("userId", "=", userId);
        simpleService.dao().clear(ActivityTissuePerson.class, cnd);
        return Result.success();
    }

    @At
    @ViReturn
    @Ok("json:{ignoreNull:true}")
    public Object getGhLsRy() {
        // Returns the user whose loginname contains "GHLS" followed by the current year and sorts
        // last in descending order, so the highest such login comes back. Null fields are left out
        // of the JSON.
        Cnd cnd = Cnd.NEW();
        cnd.where().andLike("loginname", "GHLS" + io.v.nutz.base.utils.DateUtil.getYear());
        cnd.desc("loginname");
        return sysUserService.fetch(cnd);
    }

    /**
     * Creates a sys_user with a random UU32 id from the given fields, inside a READ_COMMITTED
     * transaction, and returns the new id.
     */
    @At
    @ViReturn
    @Ok("json:{ignoreNull:true}")
    @Aop("txREAD_COMMITTED")
    @RequiresPermissions("activity.apply")
    public Object addUser(String username, String loginname, String sex, String mobile, String unitId,String idcard) {
        Sys_user user = new Sys_user();
        user.setId(R.UU32());
        user.setUsername(username);
        user.setLoginname(loginname);
        user.setSex(sex);
        user.setMobile(mobile);
        user.setUnitid(unitId);
        user.setIdcard(idcard);
        return sysUserService.insert(user).getId();
    }

    @At
    @ViReturn
    @RequiresPermissions("activity.apply")
    @Ok("json:{ignoreNull:true}")
    public Object getSysUser(String queryString,String[] userId) {
        // andEX leaves out the not-in clause when userId is null or empty, so nothing is excluded
        // then.
        Cnd cnd = Cnd.NEW();
        cnd.andEX("id","not in",userId);
        if (StrUtil.isNotBlank(queryString)) {
            SqlExpressionGroup group = new SqlExpressionGroup();
            // The group ANDs its first like and ORs the second, so either username or loginname
            // may match queryString.
            group.andLike("username",queryString).orLike("loginname",queryString);
            cnd.and(group);
        }
        // Caps the picker at 30 rows from the `user` table. The entities callback with Sys_user's
        // entity maps them into Sys_user objects.
        Sql sql = Sqls.create("select id,loginname,username,sex,mobile,unitid,birthday from `user` $condition LIMIT 30");
        sql.setCondition(cnd);
        sql.setCallback(Sqls.callback.entities());
        sql.setEntity(sysUserService.getEntity());
        return sysUserService.execute(sql).getList(Sys_user.class);
    }

}
