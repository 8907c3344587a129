/*
 * Serves the unit admin page and JSON endpoints for a tree of ActivityBasicUnit rows linked by
 * parentId, each of which carries a hasChildren flag. Adding a unit sets its parent's flag to
 * true, and deleting one recomputes the flag from the remaining siblings before the subtree is
 * removed recursively. The tree endpoint fetches one unit as its root and attaches its descendants
 * through repeated child queries. The person lookup runs two user queries for a unit: a paged
 * list, and a list joined through sys_user_role and filtered by one fixed role.
 */
package io.v.nutz.activity.controller.basic;

import cn.wizzer.framework.base.Result;

import io.v.nutz.activity.models.ActivityBasicUnit;
import io.v.nutz.annontation.ViReturn;
import io.v.nutz.dao.CndPlus;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.service.AsyncService;
import io.v.nutz.service.ViService;
import io.v.nutz.sys.models.Sys_unit;
import io.v.nutz.sys.services.SysUnitClassService;
import io.v.nutz.sys.services.SysUserService;

import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 组织机构数据控制层
 */
@IocBean
@At("/platform/activity/basic/unit")
@Ok("json:full")
public class ActivityUnitController {
  private static final Logger log = LoggerFactory.getLogger(ActivityUnitController.class);
  @Inject("ActivityBasicUnit")
  private ViService<ActivityBasicUnit> sysUnitService;
  @Inject
  private SysUnitClassService sysUnitClassService;
  @Inject
  private AsyncService asyncService;
  @Inject
  private SysUserService sysUserService;

  @RequiresPermissions("activity.basic.unit")
  @At("")
  @Ok("beetl:platform/activity/basic/ActivityUnit.html")
  public void index() {
  }

  /**
   * 分页查询学校信息
   *
   * @param pageForm 分页
   * @return {Pagination}
   */
  @At
  @ViReturn
  public Object pageData(String parentId, PageForm pageForm) {
    CndPlus cnd = CndPlus.create();
    cnd.andExcludeEmpty("parentId", "=", parentId);
    return sysUnitService.list(pageForm, cnd);
  }

  /**
   * 根据id查询学校信息
   *
   * @param id
   * @return {ActivityBasicUnit}
   */
  @At
  @ViReturn
  public Object findOne(String id) {
    return sysUnitService.fetch(id);
  }

  /**
   * 添加学校信息
   *
   * @param activityBasicUnit
   * @return {Result}
   */
  @At
  @ViReturn
  public Object doAdd(ActivityBasicUnit activityBasicUnit) {
    // Unit codes must be unique across all units, and an error is returned before anything is
    // written.
    int count = sysUnitService.count(Cnd.where("unitcode", "=", activityBasicUnit.getUnitcode()));
    if (count > 0) {
      return Result.error("单位代码已存在");
    }
    // 依次更新上级节点的有子类状态为ture
    sysUnitService.update(Chain.make("hasChildren", true), Cnd.where("id", "=", activityBasicUnit.getParentId()));
    sysUnitService.insert(activityBasicUnit);
    return null;
  }

  /**
   * 编辑学校信息
   *
   * @param sys_unit 实体对象
   * @return {Result}
   */
  @At
  @ViReturn
  public Object doEdit(ActivityBasicUnit sys_unit) {
    // The edited row is excluded from the check, so saving a unit under its own unchanged code
    // still passes.
    int count = sysUnitService.count(Cnd.where("unitcode", "=", sys_unit.getUnitcode()).and("id", "!=", sys_unit.getId()));
    if (count > 0) {
      return Result.error("单位代码已存在");
    }
    sysUnitService.update(sys_unit);
    return null;
  }

  /**
   * 根据id删除业务信息（有子节点一并删除）
   *
   * @param id
   * @return {Result}
   */
  @At
  @ViReturn
  public Object doDelete(String id) {
    //依次判断上层节点是否还有子节点
    ActivityBasicUnit unit = sysUnitService.fetch(id);
    // Siblings other than the deleted unit are counted. For example, a parent with two children
    // keeps hasChildren true (count 1), while deleting an only child gives count 0 and sets it to
    // false. This runs before the delete because the unit's parentId is read from the row.
    int count = sysUnitService.count(Cnd.where("parentId", "=", unit.getParentId()).and("id", "!=", id));
    sysUnitService.update(Chain.make("hasChildren", count > 0), Cnd.where("id", "=", unit.getParentId()));
    delete(id);
    return null;
  }

  /**
   * 根据id删除业务信息（有子节点一并删除）
   *
   * @param id
   */
  private void delete(String id) {
    // Deletion is depth-first: each child subtree is removed first, then the direct children by
    // condition, and finally the node itself.
    Cnd cnd = Cnd.where("parentId", "=", id);
    List<ActivityBasicUnit> units = sysUnitService.query(cnd);
    for (ActivityBasicUnit unit : units) {
      delete(unit.getId());
    }
    sysUnitService.clear(cnd);
    sysUnitService.delete(id);
  }

  /**
   * 2-1.获取学校机构信息
   *
   * @return {Result}
   */
  @At
  public Object getUnitTreeData() {
    try {
      List list = new ArrayList<>();
      // Cnd.NEW() carries no conditions, so whichever single unit fetch returns becomes the root.
      // Any exception, including one on a missing row, is turned into an error result.
      ActivityBasicUnit school = sysUnitService.fetch(Cnd.NEW());
      school.setChild(child(school.getId()));
      list.add(school);
      // 结果返回
      return Result.success().addData(list);
    } catch (Exception e) {
      e.printStackTrace();
      return Result.error("获取单位信息失败");
    }
  }

  /**
   * 获取子节点
   *
   * @param parentId 父节点id
   * @return
   */
  private List<ActivityBasicUnit> child(String parentId) {
    // One query is run per node, and the recursion stops at units whose query returns an empty
    // list.
    List<ActivityBasicUnit> units = sysUnitService.query(Cnd.where("parentId", "=", parentId));
    units.forEach(unit -> {
      unit.setChild(child(unit.getId()));
    });
    return units;
  }

  /**
   * 查询返回二级组织机构信息
   */
  @At
  @Ok("json")
  public Object getUnit2() {
    try {
      // Only level-2 units are returned, ordered by location.
      return Result.success().addData(sysUnitService.query(Cnd.where("unitlevel", "=", 2).asc("location")));
    } catch (Exception e) {
      return Result.error();
    }

  }

  /**分页查询组织机构人员
   * @param pageForm 分页
   * @return {Pagination}
   */
  @At
  @ViReturn
  public Object findPersonByUnitId(PageForm pageForm, String unitId) {
    NutMap map = new NutMap();
    CndPlus cndPlus = CndPlus.create();
    cndPlus.andExcludeEmpty("unitid", "=", unitId);
    // The search name becomes a column in a LIKE only when it passes isColumnName and a keyword is
    // present. The same filter is repeated for the principal query below.
    if (isColumnName(pageForm.getSearchName()) && Strings.isNotBlank(pageForm.getSearchKeyword())) {
      cndPlus.where().andLike(pageForm.getSearchName(), pageForm.getSearchKeyword());
    }
    cndPlus.asc("member");
    Sql sql = Sqls.create("SELECT\n" +
        "\tsu.*\n" +
        "FROM\n" +
        "\tsys_user su\n" +
        "\tLEFT JOIN sys_user_role sur ON sur.userId = su.id\n" +
        "    $condition\n");

    // This condition is substituted into the raw SQL at $condition and filters by the fixed role
    // id and by the unit.
    CndPlus principalCnd = CndPlus.create();
    principalCnd.andExcludeEmpty("sur.roleId", "=", "dd35baa967f84bcca823ec7e72be2ec8");
    principalCnd.andExcludeEmpty("su.unitid", "=", unitId);
    if (isColumnName(pageForm.getSearchName()) && Strings.isNotBlank(pageForm.getSearchKeyword())) {
      principalCnd.where().andLike(pageForm.getSearchName(), pageForm.getSearchKeyword());
    }
    sql.setCondition(principalCnd);
    // userList is paged with the page settings, while principal returns every matching row.
    map.setv("userList", sysUserService.listPageMap(pageForm.getPageNumber(), pageForm.getPageSize(), cndPlus));
    map.setv("principal", sysUserService.listMap(sql));
    return map;
  }

  /**
   * 判断是否为列名（字母、数字、下划线及表别名分隔符）
   *
   * @param name 列名
   * @return
   */
  private boolean isColumnName(String name) {
    if (Strings.isBlank(name)) {
      return false;
    }
    // For example, "su.username" passes, while "name;" fails at the ';'.
    for (char c : name.toCharArray()) {
      if (!(Character.isLetterOrDigit(c) || c == '_' || c == '.')) {
        return false;
      }
    }
    return true;
  }
}
