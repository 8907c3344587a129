/*
 * Drives the school-activity grading endpoints end to end through an admin client. It seeds an
 * activity, an event and two users in UNIT by SQL, then enters both users through the apply
 * endpoint. It then checks the activity list, the participant list, the unit grades and the
 * personal grades. Every seeded id ends in RUN, so this run's rows stay apart from rows left by
 * other runs.
 */
package io.v.nutz.activity.controller.school;

import static io.v.nutz.AppClient.sql;
import static io.v.nutz.activity.ActivityFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import io.v.nutz.AppClient;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.nutz.lang.util.NutMap;

class ActivityGradesControllerTest {

    static final String G = "/platform/activity/school/grades/";

    @Test
    void unitAndPersonalGrades() throws Exception {
        AppClient c = client();
        String s = "g" + RUN, ev = "v" + RUN, u1 = "o" + RUN, u2 = "q" + RUN;
        sql("INSERT INTO activity_school (id, name, startTime, close, isSave) VALUES ('" + s + "', '赋分赛', '2027-03-01', 0, 0)",
            "INSERT INTO activity_event (id, allName) VALUES ('" + ev + "', '跳绳')",
            "INSERT INTO activity_school_event (id, activityId, eventId) VALUES ('" + s + "', '" + s + "', '" + ev + "')",
            "INSERT INTO sys_user (id, loginname, username, unitid) VALUES ('" + u1 + "', '" + u1 + "', '甲', '" + UNIT + "'), ('" + u2 + "', '" + u2 + "', '乙', '" + UNIT + "')");
        // Holds a JSON entry with its userId value left open; each use appends a user id and the
        // closing quote and brace.
        String me = "{\"activityId\":\"" + s + "\",\"eventId\":\"" + ev + "\",\"unitId\":\"" + UNIT + "\",\"identity\":1,\"userId\":\"";
        c.ok("/platform/activity/apply/doAddTeammateEnter", form("personalEnter", me + u1 + "\"}", "teammateEnter", me + u2 + "\"}"));
        // Reaches the first activity through the data response's hds map and its list. applyNum
        // counts both users because one call entered a personal and a teammate entry.
        NutMap hd = (NutMap) ((List<?>) ((Map<?, ?>) ((Map<?, ?>) c.ok(G + "data", form("activityId", s, "pageNumber", 1, "pageSize", 10))).get("hds")).get("list")).get(0);
        assertEquals(2, hd.getInt("applyNum"));
        assertEquals(2, ((List<?>) c.ok(G + "findCyRy", form("unitid", UNIT, "hdid", s))).size());

        // a unit's grades sent again replace the earlier ones
        String grade = "{\"activityId\":\"" + s + "\",\"eventId\":\"" + ev + "\",\"unitId\":\"" + UNIT + "\",\"ranking\":";
        // Posts unit grades as a JSON array of grade objects; the prefix in grade is completed
        // with a ranking, a score and the closing brace.
        c.ok(G + "tdDo", form("unitid", UNIT, "eventId", ev, "grades", "[" + grade + "1,\"score\":9}]"));
        c.ok(G + "tdDo", form("unitid", UNIT, "eventId", ev, "grades", "[" + grade + "2,\"score\":7}]"));
        List<?> saved = (List<?>) c.ok(G + "findSaveCj", form("id", s, "eventId", ev));
        assertEquals(1, saved.size());
        // The score is 7, which comes from the second post; the first post's 9 is gone.
        assertEquals(7.0, ((Number) ((Map<?, ?>) saved.get(0)).get("score")).doubleValue());

        // a person graded leaves the list of those still to grade
        String users = G + "findGrUser?pageNumber=1&pageSize=10&searchKeyword=&id=" + s + "&eventId=" + ev;
        // Before any personal grade, both entered users are still waiting.
        assertEquals(2, ((NutMap) c.ok(users, "")).getInt("totalCount"));
        c.ok(G + "grjxDo", form("grades", "[" + grade + "1,\"score\":9,\"userId\":\"" + u1 + "\"}]"));
        assertEquals(1, ((NutMap) c.ok(users, "")).getInt("totalCount"));
        // Leaving out searchKeyword gives the same count as sending it empty.
        assertEquals(1, ((NutMap) c.ok(users.replace("searchKeyword=&", ""), "")).getInt("totalCount"));
        assertEquals(2, ((List<?>) c.ok(G + "findGrCj", form("id", s, "eventId", ev))).size());
    }
}
