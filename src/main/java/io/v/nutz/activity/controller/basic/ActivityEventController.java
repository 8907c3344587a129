/*
 * Serves the admin page and JSON endpoints for managing activity events under
 * /platform/activity/basic/event, with every request requiring a logged-in user. Dropdown lookups
 * read child rows of activity_basic_settings by parentId, using the three constant ids or a
 * caller-supplied id. pageData builds a joined SQL query whose WHERE, GROUP BY and ORDER BY are
 * assembled in a Cnd and spliced into the $condition placeholder before paging. The add, edit,
 * delete and batch age-date endpoints write through the injected ActivityEvent service and return
 * null.
 */
package io.v.nutz.activity.controller.basic;

import io.v.nutz.activity.models.ActivityBasicSettings;
import io.v.nutz.activity.models.ActivityEvent;
import io.v.nutz.annontation.ViReturn;
import io.v.nutz.dao.CndPlus;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.service.ViService;

import java.util.Arrays;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.SqlExpressionGroup;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@Ok("json:full")
@At("/platform/activity/basic/event")
@RequiresAuthentication
public class ActivityEventController {

    /**
     * The three constants are parentId values of settings rows, each grouping the children listed
     * by one dropdown endpoint.
     */
    final public static String EXERCISE_TYPE = "f708d6343c9542b791d32532f860d120"; //运动项目id
    final public static String COMPETITION_CATEGORY = "60f9c36cadce493494a2373cc64d216f"; //重点组别id
    final public static String DISTANCE = "d6d9196e87184729abd0dca1bd5df984"; //赛事距离id

    @Inject("ActivityEvent")
    private ViService<ActivityEvent> activityEventViService;

    @Inject("ActivityBasicSettings")
    private ViService<ActivityBasicSettings> basicSettingsViService;

    /**
     * 返回页面
     */
    @At({""})
    @Ok("beetl:platform/activity/basic/ActivityEvent.html")
    @RequiresPermissions("activity.basic.event")
    public void index() {

    }

    /**
     * 重点组别
     */
    @At
    @ViReturn
    public Object focusGroup() {
        // Sorted by code, whereas exerciseType returns rows in the database's default order.
        return basicSettingsViService.query(Cnd.where("parentId", "=", COMPETITION_CATEGORY).asc("code"));
    }

    /**
     * 运动项目大类
     */
    @At
    @ViReturn
    public Object exerciseType() {
        return basicSettingsViService.query(Cnd.where("parentId", "=", EXERCISE_TYPE));
    }

    /**
     * 赛事距离
     */
    @At
    @ViReturn
    public Object focusDistance() {
        return basicSettingsViService.query(Cnd.where("parentId", "=", DISTANCE).asc("name"));
    }

    /**
     * 改变下拉时查询
     */
    @At
    @ViReturn
    public Object changeExercise_typeList(String exerciseType){
        // Takes the id chosen in the parent dropdown and returns its child settings rows.
        return basicSettingsViService.query(Cnd.where("parentId", "=", exerciseType));
    }

    /**
     * 分页数据
     */
    @At
    @ViReturn
    public Object pageData(PageForm page, String group, String events, String[] isMenWomen, String activityId) {
        // $condition is replaced by the Cnd passed to setCondition, so the WHERE, GROUP BY and
        // ORDER BY clauses all come from cnd.
        Sql sql = Sqls.create("SELECT\n" +
                "\teven.*,\n" +
                "\tba.`name` baname,\n" +
                "\tdi.`name` diname,\n" +
                "\tsp.`name` spname,\n" +
                "\texe.`name` exename\n" +
                "FROM\n" +
                "\tactivity_event even\n" +
                "\tLEFT JOIN activity_school_event ase ON ase.eventId = even.id\n" +
                "\tLEFT JOIN activity_basic_settings ba ON even.competitionCategory = ba.id\n" +
                "\tLEFT JOIN activity_basic_settings di ON even.distance = di.id\n" +
                "\tLEFT JOIN activity_basic_settings sp ON even.sports = sp.id\n" +
                "\tLEFT JOIN activity_basic_settings exe ON even.exerciseType = exe.id $condition\n" +
                "");
        Cnd cnd = CndPlus.create();
        SqlExpressionGroup sqlExpressionGroup = new SqlExpressionGroup();
        // The gender filter and the project-type filter are kept in separate groups so each is
        // ANDed onto the query as one parenthesised unit.
        SqlExpressionGroup typeGroup = new SqlExpressionGroup();

        if (isMenWomen != null) {
            if (Arrays.stream(isMenWomen).anyMatch(a -> a.equals("2"))) { //2 男子组
                // Request code "2" maps to stored isMenWomen 1 and "3" to 2. For example,
                // ["2","3"] gives (isMenWomen=1 OR isMenWomen=2), and adding "5" also requires
                // projectType=2.
                sqlExpressionGroup.and("even.isMenWomen", "=", 1);
            }

            if (Arrays.stream(isMenWomen).anyMatch(a -> a.equals("3"))) { //3 女子组
                sqlExpressionGroup.or("even.isMenWomen", "=", 2);
            }

            if (Arrays.stream(isMenWomen).anyMatch(a -> a.equals("4"))) { //4 团属项目
                typeGroup.or("even.projectType","=", 1);
            }

            if (Arrays.stream(isMenWomen).anyMatch(a -> a.equals("5"))) { //5 个人项目
                typeGroup.or("even.projectType","=", 2);
            }
        }

        // An empty group is skipped so that no empty parenthesised clause is appended.
        if(sqlExpressionGroup.getExps().size() > 0) {
            cnd.and(sqlExpressionGroup);
        }
        if(typeGroup.getExps().size() > 0) {
            cnd.and(typeGroup);
        }

        // Joining activity_school_event can return one row per school link, and grouping on
        // even.id collapses these to one row per event.
        cnd.groupBy("even.id");
        // In Nutz, andEX adds the condition only when the value is non-empty, so blank group,
        // events or activityId parameters leave the query unfiltered on that column.
        cnd.andEX("even.competitionCategory", "=", group);
        cnd.andEX("exe.id", "=", events);
        cnd.andEX("ase.activityId","=",activityId);
        // Rows are ordered by code descending, then project type, then the joined category name,
        // then gender.
        cnd.desc("projectCode");
        cnd.asc("projectType");
        cnd.desc("baname");
        cnd.asc("isMenWomen");
        sql.setCondition(cnd);
        return activityEventViService.listPageMap(page.getPageNumber(), page.getPageSize(), sql);
    }

    /**
     * 添加方法
     */
    @At
    @ViReturn
    @RequiresPermissions("activity.basic.event")
    public Object doAdd(ActivityEvent activityEvent) {
        // Every new event is stored as enabled, whatever the client sent.
        activityEvent.setWhetherEnable(true);
        activityEventViService.insert(activityEvent);
        return null;
    }

    /**
     * 编辑方法
     */
    @At
    @ViReturn
    @RequiresPermissions("activity.basic.event")
    public Object doEdit(ActivityEvent activityEvent){
        // Only non-null fields of the submitted object are written, so omitted fields keep their
        // stored values.
        activityEventViService.updateIgnoreNull(activityEvent);
        return null;
    }

    /**
     * 删除方法
     */
    @At
    @ViReturn
    @RequiresPermissions("activity.basic.event")
    public Object doDelete(String id){
        activityEventViService.delete(id);
        return null;
    }

    /**
     * 批量赋值年龄
     */
    @At
    @ViReturn
    @RequiresPermissions("activity.basic.event")
    public Object doAssignmentDate(String[] eventIds, String startAgeDate, String endAgeDate){
        for (String eventId:eventIds){
            // Each id gets its own UPDATE, and both date columns are overwritten with the given
            // strings.
            activityEventViService.update(Chain.make("startAgeDate",startAgeDate).add("endAgeDate",endAgeDate),Cnd.where("id","=",eventId));
        }
        return null;
    }

    /**
     * 项目编号验证
     * @param projectCode 项目编号
     */
    @At
    @ViReturn
    public Object getProjectCodeIsExist(String projectCode){
        // Returns the first event with this project code, or null, so a non-null result tells the
        // client the code is taken.
        return activityEventViService.fetch(Cnd.where("projectCode","=",projectCode));
    }

}
