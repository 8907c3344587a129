/*
 * Provides endpoints for assigning scores in school sports activities. The data endpoint pages
 * activities joined with their events, adds an application count to each row and returns level-2
 * units alongside. Other endpoints list participating units, list participants, and page
 * applicants who have no row in school_assign_grades yet. Grades are written in two ways: tdDo
 * replaces the rows for a unit and event, while grjxDo only appends.
 */
package io.v.nutz.activity.controller.school;

import cn.wizzer.framework.base.Result;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.activity.models.ActivitySchoolApply;
import io.v.nutz.activity.models.SchoolAssignGrades;
import io.v.nutz.activity.services.ActivitySchoolService;
import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.dao.CndPlus;
import io.v.nutz.service.ViService;
import io.v.nutz.sys.services.SysUnitService;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.SqlExpressionGroup;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;

/**
 * 学校体育联赛-赋分计算
 */
@IocBean
@At("/platform/activity/school/grades")
public class ActivityGradesController {
  @Inject
  private SysUnitService sysUnitService;
  @Inject
  private ActivitySchoolService activitySchoolService;
  @Inject
  private ViService<ActivitySchoolApply> activitySchoolApplyViService;
  @Inject("SchoolAssignGrades")
  private ViService<SchoolAssignGrades> schoolAssignGradesViService;

  /**主页跳转
   * @return
   */
  @RequiresPermissions("activity.school.grades")
  @At("")
  @Ok("beetl:platform/activity/school/ActivityGrades.html")
  public void index() {
  }

  /**查询赋分计算比赛
   * @param name
   * @param activityId
   * @return
   */
  @At
  @Ok("json")
  @ViReturn
  public Object data(String name, String activityId, String eventId, String jsms, String year, int pageNumber, int pageSize) {
    // The LEFT JOINs give one row per activity–event pair, and an activity with no events still
    // appears with empty event columns. applyNum counts the applications matching that row's
    // eventId and activityId.
    Sql sql = Sqls.create("SELECT\n" +
        "\tschool.id,\n" +
        "\tschool.planId,\n" +
        "\tschool.`name`,\n" +
        "\tschool.address,\n" +
        "\tase.eventId,\n" +
        "\tschool.applyStartTime,\n" +
        "\tschool.applyEndTime,\n" +
        "\tschool.startTime,\n" +
        "\tschool.endTime,\n" +
        "\tschool.unitSponsor,\n" +
        "\tschool.unitJointly,\n" +
        "\tschool.gameStyle,\n" +
        "\tase.awardsMode,\n" +
        "\tschool.funding,\n" +
        "\tschool.applyWay,\n" +
        "\tase.combinationMethod,\n" +
        "\tschool.personType,\n" +
        "\tschool.activityLevel,\n" +
        "\teven.allName,\n" +
        "\t( SELECT COUNT(1) FROM activity_school_apply WHERE eventId=ase.eventId AND activityId=ase.activityId ) applyNum \n" +
        "FROM\n" +
        "\tactivity_school school\n" +
        "\tLEFT JOIN activity_school_event ase ON ase.activityId=school.id\n" +
        "\tLEFT JOIN activity_event even ON even.id = ase.eventId\n" +
        "\t$condition\n");
    // Each filter is added only when its parameter is non-blank. The name filter uses LIKE, and
    // the others use equality.
    CndPlus cnd = CndPlus.create();
    if (Strings.isNotBlank(name)) {
      cnd.where().andLike("school.name", name);
    }
    if (Strings.isNotBlank(jsms)) {
      cnd.and("school.gameStyle", "=", jsms);
    }
    // The year is compared against the year part of the activity's start time.
    cnd.andExcludeEmpty("YEAR(school.startTime)", "=", year);
    if (Strings.isNotBlank(activityId)) {
      cnd.and("school.id", "=", activityId);
    }
    if (Strings.isNotBlank(eventId)) {
      cnd.and("ase.eventId", "=", eventId);
    }
    // The newest activities come first.
    cnd.desc("school.startTime");
    sql.setCondition(cnd);
    Pagination pagination = activitySchoolService.listPageMap(pageNumber, pageSize,
        sql);

    NutMap map = new NutMap();
    map.put("hds", pagination);
    // The level-2 unit list is returned next to the page under "unit", with the level compared as
    // the string "2".
    map.put("unit", sysUnitService.query(Cnd.where("unitlevel", "=", "2")));
    return map;
  }

  /**查询参赛单位信息
   * @param id
   * @return
   */
  @At
  @Ok("json")
  public Object findUnit(String id) {
    // Rows are grouped by unit name, so each unit name appears once; the activity id is bound as
    // the @id parameter.
    Sql sql = Sqls.create("SELECT\n" +
        "\tapply.activityId,\n" +
        "\tapply.unitId,\n" +
        "\tus.unitname,\n" +
        "\tapply.id\n" +
        "FROM\n" +
        "\tactivity_school_apply apply\n" +
        "\tLEFT JOIN `user` us ON apply.unitId = us.unitid\n" +
        "\tWHERE apply.activityId=@id\n" +
        "GROUP BY\n" +
        "\tus.unitname\n");
    sql.params().set("id", id);
    return Result.success().addData(activitySchoolApplyViService.list(sql));
  }

  /**查询参赛人名单
   * @param unitid 单位id
   * @param hdid 活动id
   * @return
   */
  @At
  @Ok("json")
  public Object findCyRy(String unitid, String hdid) {
    // Only applications with identity=1 are returned, and both ids are bound as parameters.
    Sql sql = Sqls.create("SELECT\n" +
        "\tus.username,\n" +
        "\tus.sex\n" +
        "FROM\n" +
        "\tactivity_school_apply apply\n" +
        "\tLEFT JOIN `user` us ON apply.userId = us.id\n" +
        "\tWHERE identity=1 AND apply.activityId=@hdid AND apply.unitId=@unitid\n").setParam("hdid", hdid).setParam("unitid", unitid);
    return Result.success().addData(activitySchoolApplyViService.list(sql));
  }

  /**添加赋分操作
   * @param grades
   * @return
   */
  @At
  @Ok("json")
  public Object tdDo(@Param("grades") SchoolAssignGrades[] grades, String unitid, String eventId) {
    // Existing grades for this unitid and eventId are deleted before the new array is inserted, so
    // a resubmission replaces the earlier rows.
    schoolAssignGradesViService.clear(Cnd.where("unitId", "=", unitid).and("eventId", "=", eventId));
    schoolAssignGradesViService.insert(grades);
    return Result.success();
  }

  /**查找个人赋分信息
   * @param id 活动id
   * @param unit 单位id
   * @return
   */
  @At
  @Ok("json")
  public Object findGrUser(String id, String eventId, @Param("searchKeyword") String searchKeyword, @Param("unit") String unit, @Param("pageNumber") int pageNumber, @Param("pageSize") int pageSize) {
    // The conditions filter by activity, event and unit, and drop applicants whose userId already
    // appears in school_assign_grades.
    Cnd cnd = Cnd.NEW();
    Sql sql = Sqls.create("SELECT\n" +
        "\tus.unitname,\n" +
        "\tapply.*\n" +
        "FROM\n" +
        "\tactivity_school_apply apply\n" +
        "\tLEFT JOIN `user` us ON apply.userId = us.id $condition\n");
    Vi.cndPlus(cnd, "apply.activityId", "=", id);
    Vi.cndPlus(cnd, "apply.eventId", "=", eventId);
    Vi.cndPlus(cnd, "apply.unitId", "=", unit);
    Vi.cndPlus(cnd, "apply.userId", "NOT IN", "(SELECT userId FROM school_assign_grades WHERE userId IS NOT NULL)");
    // The group is always built but is attached only when a keyword is given; it matches either
    // the username or the login name.
    SqlExpressionGroup group = new SqlExpressionGroup();
    group.orLike("us.username", searchKeyword);
    group.orLike("us.loginname", searchKeyword);
    if (Strings.isNotBlank(searchKeyword)) {
      cnd.and(group);
    }

    sql.setCondition(cnd);
    return Result.success().addData(schoolAssignGradesViService.listPage(pageNumber, pageSize, sql));
  }

  /**根据活动id查询个人赋分结果
   * @param id 活动id
   * @return
   */
  @At
  @Ok("json")
  public Object findSaveCj(String id, String eventId) {
    // Both the activity id and the event id must match.
    return Result.success().addData(schoolAssignGradesViService.query(Cnd.where("activityId", "=", id).and("eventId", "=", eventId)));
  }

  /**根据活动id查询个人赋分结果
   * @param id 活动id
   * @return
   */
  @At
  @Ok("json")
  public Object findGrCj(String id, String eventId) {
    // Runs the same query as findSaveCj.
    return Result.success().addData(schoolAssignGradesViService.query(Cnd.where("activityId", "=", id).and("eventId", "=", eventId)));
  }

  /**个人赋分加入操作
   * @param grades
   * @return
   */
  @At
  @Ok("json")
  public Object grjxDo(@Param("grades") SchoolAssignGrades[] grades, String unitid, String eventId) {
    // Unlike tdDo, nothing is cleared first, so these rows are added alongside any existing
    // grades.
    schoolAssignGradesViService.insert(grades);
    return Result.success();
  }
}
