/*
 * Tests the sign-up statistics service directly, taking it from the application's IoC container.
 * data() seeds users, a course type, two mobile form columns, courses, sign-ups and per-slot
 * attendance rows, replacing every '#' with the per-run id t. The tests check course counts and
 * family counts from pageData, registrant lists with values taken from each sign-up's JSON
 * columns, column labels, a filtered registrant search, attendance grouped by time slot, and the
 * per-activity registrant list. f() flattens the result rows into one comparable string.
 */
package io.v.nutz.trainSignUp.service.impl;

import static io.v.nutz.AppClient.sql;
import static io.v.nutz.SysData.uid;
import static io.v.nutz.SysData.user;
import static java.util.stream.Collectors.joining;
import static org.junit.jupiter.api.Assertions.assertEquals;

import io.v.nutz.AppClient;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.trainSignUp.service.TrainSignUpActivityStatisticsService;

import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.nutz.lang.util.NutMap;

class TrainSignUpActivityStatisticsServiceImplTest {

    /**
     * A fresh id per run keeps this run's rows apart from earlier ones; it prefixes every seeded
     * id and name.
     */
    static String t = uid();

    static TrainSignUpActivityStatisticsService s;

    /** Activity t: course A (users 1, 2); activity rt: course B (nobody), course C (users 1, 3, 4). User i has sex i, to fix the order. */
    @BeforeAll
    static void data() throws Exception {
        s = AppClient.ioc().getByType(TrainSignUpActivityStatisticsService.class);
        for (int i = 1; i < 5; i++) {
            // User 2 gets "g"+t as its third argument and the others "h"+t; the filtered search
            // below relies on this.
            user(t + i, "n" + t, (i == 2 ? "g" : "h") + t, "" + i, "1");
        }
        // v is a JSON-array SQL literal holding one code and value plus an optional tail; x
        // appends xdqsrs=1, so v.formatted("bz", "素食", x) yields entries for bz=素食 and xdqsrs=1.
        String v = "'[{\"columnCode\":\"%s\",\"columnValue\":\"%s\"}%s]'", x = ",{\"columnCode\":\"xdqsrs\",\"columnValue\":\"1\"}";
        // Each statement has '#' replaced by t before it runs, so '#1' becomes t + "1", the login
        // of user 1.
        sql(Stream.of("INSERT INTO train_sign_up_type VALUES ('#', '亲子', 1, 1, 1)",
                "INSERT INTO train_mobile_sign_column VALUES ('a#', '#', '随行人数', 'xdqsrs', 2), ('b#', '#', '备注', 'bz', 1)",
                "INSERT INTO train_sign_up_course (id, activityId, courseName, courseType, campus, orderNum) VALUES ('A#', '#', '瑜伽', '#', '东', 1),"
                        + " ('B#', 'r#', '书法', '#', '西', 1), ('C#', 'r#', '手工', '#', '西', 2)",
                "INSERT INTO train_sign_up_user (id, activityId, courseId, userId, state, mobileColumnsValue) VALUES ('1#', '#', 'A#', '#1', 2, " + v.formatted("xdqsrs", "2", "")
                        + "), ('2#', '#', 'A#', '#2', 1, " + v.formatted("bz", "素食", x) + "), ('3#', 'r#', 'C#', '#1', 1, " + v.formatted("bz", "", x)
                        + "), ('4#', 'r#', 'C#', '#3', 1, " + v.formatted("xdqsrs", "", "") + "), ('5#', 'r#', 'C#', '#4', 1, " + v.formatted("bz", "无", "") + ")",
                "INSERT INTO train_sign_up_user_course (id, courseId, userId, courseStartTime, courseEndTime) VALUES"
                        + " ('1#', 'A#', '#1', '09:00', '10:00'), ('2#', 'A#', '#2', '09:00', '10:00'), ('3#', 'A#', '#1', '10:00', '11:00')")
                .map(q -> q.replace("#", t)).toArray(String[]::new));
    }

    /**
     * Joins the chosen keys of each row with spaces and the rows with commas; a missing key prints
     * as "null".
     */
    static String f(List<NutMap> rows, String... keys) {
        return rows.stream().map(r -> Stream.of(keys).map(r::getString).collect(joining(" "))).collect(joining(","));
    }

    @Test
    void statisticsOfAnActivity() {
        // Course A has two registrants; the family count is user 1's xdqsrs 2 plus user 2's 1,
        // giving 3.
        assertEquals("瑜伽 亲子 2 3", f(s.pageData(new PageForm(), t).getList(NutMap.class), "courseName", "courseType", "registerNum", "familyCount"));
        // User 2 lists first; user 1's sign-up JSON has no bz entry, so it shows null.
        assertEquals(t + "2 1 素食," + t + "1 2 null", f(s.registerUserList("A" + t), "loginname", "xdqsrs", "bz"));
        assertEquals("备注 bz,随行人数 xdqsrs", f(s.getTaleColumnInfo("A" + t), "label", "prop"));
        // Of course A's users, only user 1 has "h"+t, so the filter leaves only that user.
        assertEquals(t + "1", f(s.registerUserList("A" + t, "h" + t, "n" + t, "u.loginname", t), "loginname"));
        var g = s.getSignInfo("A" + t);
        // The 10:00 slot holds only user 1's second attendance row, and the 09:00 slot holds users
        // 1 and 2.
        assertEquals("[10:00 至 11:00, 09:00 至 10:00] [1, 2]", g.keySet() + " " + g.values().stream().map(List::size).toList());
        assertEquals("瑜伽 东 " + t + "1,瑜伽 东 " + t + "2", f(s.baoMingUserList(t), "courseName", "campus", "loginname"));
    }

    /** Blank or missing family counts add nothing; a course nobody signed up for still shows. */
    @Test
    void familyCountsAndCoursesWithoutRegistrants() {
        // For 手工: user 1 contributes xdqsrs 1 through x, user 3's blank value adds 0 and user 4
        // has no xdqsrs, so the family count is 1 and the registrant count is 3.
        assertEquals("书法 0 0,手工 3 1", f(s.pageData(new PageForm(), "r" + t).getList(NutMap.class), "courseName", "registerNum", "familyCount"));
        // 书法 has no registrants yet still appears once, with a null login name.
        assertEquals("书法 null,手工 " + t + "1,手工 " + t + "3,手工 " + t + "4", f(s.baoMingUserList("r" + t), "courseName", "loginname"));
    }
}
