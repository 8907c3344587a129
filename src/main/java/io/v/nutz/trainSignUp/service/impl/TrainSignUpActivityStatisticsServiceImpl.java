/*
 * Builds statistics for training sign-up activities by running native SQL over courses, sign-up
 * records, sign-up types and users, and returns the rows as NutMap. The paged course list is
 * counted in SQL and then enriched in Java from each sign-up's mobile column values. The two
 * registrant lists differ: one flattens those values into row keys, and the other filters by
 * union, unit and a searched column. getTaleColumnInfo yields label/prop pairs whose prop is the
 * same column code the flattening list uses as a key. Sign-in records are grouped by course time
 * span, and the activity-wide list keeps courses that have no registrants.
 */
package io.v.nutz.trainSignUp.service.impl;

import cn.hutool.core.util.StrUtil;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.base.utils.Vi;
import io.v.nutz.dao.CndPlus;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.trainSignUp.models.TrainMobileSignColumn;
import io.v.nutz.trainSignUp.models.TrainSignUpCourse;
import io.v.nutz.trainSignUp.models.TrainSignUpType;
import io.v.nutz.trainSignUp.models.TrainSignUpUser;
import io.v.nutz.trainSignUp.service.TrainSignUpActivityStatisticsService;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.json.Json;
import org.nutz.lang.Lang;
import org.nutz.lang.util.NutMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Built by the Nutz IoC container, which passes the dao bean to the constructor.
 */
@IocBean(args = "refer:dao")
public class TrainSignUpActivityStatisticsServiceImpl extends ViServiceImpl<TrainSignUpUser> implements TrainSignUpActivityStatisticsService {

    private final static Logger log = LoggerFactory.getLogger(TrainSignUpActivityStatisticsServiceImpl.class);

    /**
     * Hands the Dao to ViServiceImpl, whose dao(), list and listMap helpers run every query here.
     */
    public TrainSignUpActivityStatisticsServiceImpl(Dao dao) {
        super(dao);
    }

    /**
     * Returns one page of the activity's courses ordered by orderNum. Each row gets registerNum
     * from a correlated count over train_sign_up_user, and a familyCount is added afterwards in
     * Java.
     */
    @Override
    public Pagination pageData(PageForm pageForm,String activityId) {
        //1、课程信息
        //3、报名人数

        Sql sql = Sqls.create("SELECT\n" +
                "\ttsuc.id,\n" +
                "\ttsuc.courseName,\n" +
                "\ttsuc.coursePeopleNumber,\n" +
                "\ttsuc.courseReservedNumber,\n" +
                "\ttype.lxname as courseType,\n" +
                "\ttype.isBringFamily,\n" +
                "\ttype.isAddFamily,\n" +
                "\ttype.selfAddFamily,\n" +
                "\ttsuc.courseLocation,\n" +
                " \ttsuc.courseInstructor,\n" +
                " \ttsuc.reserveMode,\n" +
                " \ttsuc.isMobileSign,\n" +
                "\t( SELECT count( 1 ) FROM train_sign_up_user WHERE courseId = tsuc.id ) registerNum\n" +
                "FROM\n" +
                "\t`train_sign_up_course` tsuc\n" +
                "LEFT JOIN\n" +
                "    train_sign_up_type type on tsuc.courseType = type.id\n" +
                "WHERE\n" +
                "\ttsuc.activityId = @activityId\n" +
                        "ORDER BY tsuc.orderNum\n"
        );
        // Bound through the @activityId placeholder rather than spliced into the SQL text.
        sql.setParam("activityId", activityId);
        // Paging is applied by the inherited list helper, so only this page's courses are enriched
        // below.
        Pagination page = list(pageForm, sql);
        List<NutMap> listMap = page.getList(NutMap.class);
        // All sign-ups of the activity are loaded once and grouped by courseId, so each course row
        // is looked up in the map instead of needing its own query.
        List<TrainSignUpUser> upUsers = dao().query(TrainSignUpUser.class, Cnd.where("activityId", "=", activityId));
        Map<String, List<TrainSignUpUser>> signUsers = upUsers.stream().collect(Collectors.groupingBy(TrainSignUpUser::getCourseId));
        for (NutMap item : listMap) {
            // AtomicReference serves as a mutable holder because the forEach lambda cannot
            // reassign a local. The total starts at 0, which a course with no sign-ups keeps.
            AtomicReference<Integer> familyCount = new AtomicReference<>(0);
            List<TrainSignUpUser> users = signUsers.get(item.getString("id"));
            if (Lang.isNotEmpty(users)){
                users.forEach(u->{
                    List<NutMap> mobileColumnsValue = u.getMobileColumnsValue();
                    if (Lang.isNotEmpty(mobileColumnsValue)) {
                        // Only the first entry whose columnCode is xdqsrs counts for a user, and
                        // users without that entry add nothing.
                        NutMap nutMap = mobileColumnsValue.stream().filter(o1 -> "xdqsrs".equals(o1.getString("columnCode"))).findFirst().orElse(null);
                        if (nutMap != null) {
                            // A blank columnValue adds 0; otherwise its integer value is added.
                            // For example, three users with values 2, blank and 1 give familyCount
                            // 3.
                            familyCount.updateAndGet(v -> v + (StrUtil.isNotBlank(nutMap.getString("columnValue")) ? nutMap.getInt("columnValue") : 0));
                        }
                    }
                });
            }
            item.setv("familyCount",familyCount.get());
        }
        // Puts the enriched rows back on the page so the returned Pagination carries familyCount.
        page.setList(listMap);
        return page;
    }


    /**
     * Lists every sign-up of a course with user details, ordered by state in the sequence 1, 3, 2,
     * 4 and then by union and unit ids descending. FIELD returns 0 for states outside that list,
     * so they sort first.
     */
    @Override
    public List<NutMap> registerUserList(String courseId) {
        Sql sql = Sqls.create("SELECT\n" +
                "\tu.loginname,\n" +
                "\tu.username,\n" +
                "\tu.unitname,\n" +
                "\tu.unionname,\n" +
                "\tu.sex,\n" +
                "\tu.mobile,\n" +
                "\ttsuu.signUpTime,\n" +
                "\ttsuu.state,\n" +
                        "\ttsuu.mobileColumnsValue\n" +
                "FROM\n" +
                "\ttrain_sign_up_user tsuu\n" +
                "\tLEFT JOIN `user` u ON u.id = tsuu.userId\n" +
                "$condition\n" +
                "ORDER BY FIELD( tsuu.state, 1, 3, 2, 4 ),u.unionid desc, u.unitid desc\n");
        CndPlus cnd = new CndPlus();
        cnd.andEX("tsuu.courseId", "=", courseId);
        sql.setCondition(cnd);
        List<NutMap> list = listMap(sql);
        list.forEach(o->{
            // mobileColumnsValue arrives as a JSON string, and each parsed entry is copied into
            // the row as columnCode to columnValue. A code equal to an existing column name such
            // as username therefore replaces that value.
            List<NutMap> mobileColumnsValue = Json.fromJsonAsList(NutMap.class, o.getString("mobileColumnsValue"));
            if (Lang.isNotEmpty(mobileColumnsValue)) {
                mobileColumnsValue.forEach(m->{
                    o.put(m.getString("columnCode"),m.getString("columnValue"));
                });
            }
        });
        return list;
    }

    /**
     * Loads the course, then its sign-up type, then that type's mobile sign columns ordered by
     * columnIndex, and turns each column into a label/prop pair. The prop is the columnCode that
     * the flattening registerUserList uses as a row key.
     */
    @Override
    public List<NutMap> getTaleColumnInfo(String courseId) {
        TrainSignUpCourse course = dao().fetch(TrainSignUpCourse.class, courseId);
        TrainSignUpType upType = dao().fetch(TrainSignUpType.class, course.getCourseType());
        dao().fetchLinks(upType, "trainMobileSignColumnList", Cnd.NEW().asc("columnIndex"));
        List<TrainMobileSignColumn> columnList = upType.getTrainMobileSignColumnList();
        return columnList.stream().map(o -> {
            return NutMap.NEW().setv("label", o.getColumnName()).setv("prop", o.getColumnCode());
        }).collect(Collectors.toList());
    }

    /**
     * Same listing without the mobile column values but with the sign-up id and user id, narrowed
     * by union id, unit id and an optional LIKE on a caller-named column.
     */
    @Override
    public List<NutMap> registerUserList(String courseId, String unionId, String unitId, String searchName, String searchKeyword) {
        Sql sql = Sqls.create("SELECT\n" +
                "    tsuu.id,\n" +
                "    u.id as userId,\n" +
                "\tu.loginname,\n" +
                "\tu.username,\n" +
                "\tu.unitname,\n" +
                "\tu.unionname,\n" +
                "\tu.sex,\n" +
                "\tu.mobile,\n" +
                "\ttsuu.signUpTime,\n" +
                "    tsuu.state\n" +
                "FROM\n" +
                "\ttrain_sign_up_user tsuu\n" +
                "\tLEFT JOIN `user` u ON u.id = tsuu.userId\n" +
                "$condition\n" +
                "ORDER BY FIELD( tsuu.state, 1, 3, 2, 4 ),u.unionid desc, u.unitid desc\n");
        CndPlus cnd = new CndPlus();
        cnd.andEX("tsuu.courseId", "=", courseId);

        cnd.andEX("u.unionid", "=", unionId);
        cnd.andEX("u.unitid", "=", unitId);
        // the column name goes into the SQL as is, so only plain identifiers are accepted
        if (Vi.isNotBlank(searchName, searchKeyword) && searchName.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
            cnd.where().andLike(searchName, searchKeyword);
        }
        sql.setCondition(cnd);
        return listMap(sql);
    }

    /**
     * Groups a course's sign-in records by their time span and orders the groups by that text,
     * descending.
     */
    @Override
    public Map<String, List<NutMap>> getSignInfo(String courseId) {
        Sql sql = Sqls.create("SELECT\n" +
                "\ttsuuc.courseStartTime,\n" +
                "\ttsuuc.courseEndTime,\n" +
                "\ttsuuc.isAttend,\n" +
                "\ttsuuc.attendTime,\n" +
                "\tu.username,\n" +
                "\tu.loginname,\n" +
                "\tu.unitname,\n" +
                "\tu.unionname\n" +
                "FROM\n" +
                "\t`train_sign_up_user_course` tsuuc\n" +
                "\tLEFT JOIN `user` u ON u.id = tsuuc.userId\n" +
                "WHERE\n" +
                "\ttsuuc.courseId = @courseId\n");

        sql.setParam("courseId",courseId);
        List<NutMap> list = listMap(sql);
        Map<String, List<NutMap>> courseTimeMap = list.stream()
                .map(v -> {
                    // The group key is the start and end time joined by a literal separator, so
                    // records sharing both times fall into one group.
                    String courseTime = v.getString("courseStartTime") + " 至 " + v.getString("courseEndTime");
                    v.put("courseTime", courseTime);
                    return v;
                })
                .collect(Collectors.groupingBy(v -> v.getString("courseTime")));
        // Keys are compared as strings in reverse, so with a common format a span starting 10:00
        // comes before one starting 09:00. The merge function never runs because map keys are
        // already distinct, and LinkedHashMap keeps the sorted order for the caller.
        return courseTimeMap.entrySet().stream()
                .sorted(Map.Entry.comparingByKey(Comparator.reverseOrder()))
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        Map.Entry::getValue,
                        (e1, e2) -> e1,
                        LinkedHashMap::new
                ));
    }

    /**
     * 报名人员信息
     * @param activityId
     * @return
     */
    @Override
    public List<NutMap> baoMingUserList(String activityId) {
        // The RIGHT JOIN keeps every course of the activity even without sign-ups. Such rows have
        // null user fields and show only courseName and campus.
        Sql sql = Sqls.create("SELECT\n" +
                "\tu.loginname,\n" +
                "\tu.username,\n" +
                "\tu.unitname,\n" +
                "\tu.unionname,\n" +
                "\tu.sex,\n" +
                "\tu.mobile,\n" +
                "\tuc.courseName,\n" +
                "\tuc.campus\n" +
                "FROM\n" +
                "\t`train_sign_up_user` uu\n" +
                "\tRIGHT JOIN train_sign_up_course uc ON uc.id = uu.courseId\n" +
                "\tLEFT JOIN `user` u ON u.id = uu.userId\n" +
                "WHERE\n" +
                "\tuc.activityId = @activityId\n" +
                "ORDER BY u.unitCode,u.unioncode,u.sex\n");
        sql.setParam("activityId",activityId);

        return listMap(sql);
    }


}
