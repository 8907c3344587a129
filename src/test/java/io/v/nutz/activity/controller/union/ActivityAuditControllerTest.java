/*
 * Checks review of club and union activities through the audit endpoints. Three activity_tissue
 * rows start in state 1: one of type 1 with no club, and two of type 2 under a seeded club.
 * pageData lists them by type and reviewed flag, and doReview moves each to state 3 when approved
 * or state 2 when refused. The test ends by confirming that a plain member's review is redirected
 * and leaves the row untouched.
 */
package io.v.nutz.activity.controller.union;

import static io.v.nutz.AppClient.sql;
import static io.v.nutz.SysData.one;
import static io.v.nutz.activity.ActivityFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import io.v.nutz.AppClient;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.nutz.lang.util.NutMap;

class ActivityAuditControllerTest {

    static final String A = "/platform/activity/audit/";

    @Test
    void reviewClubAndUnionActivities() throws Exception {
        AppClient c = client();
        String club = "c" + RUN, u = UNION;
        sql("INSERT INTO sys_club (id, name) VALUES ('" + club + "', '篮球协会')",
            "INSERT INTO activity_tissue (id, name, unionId, clubId, type, state, startTime) VALUES ('t1" + RUN + "', '秋游', '" + u + "', NULL, 1, 1, '2026-10-01'),"
                + " ('t2" + RUN + "', '篮球赛', '" + u + "', '" + club + "', 2, 1, '2026-11-01'), ('t3" + RUN + "', '联谊', '" + u + "', '" + club + "', 2, 1, '2026-12-01')");
        // The URL ends in state=, and each use appends false for waiting activities or true for
        // reviewed ones.
        String clubs = A + "pageData?type=2&unionId=" + u + "&state=";
        List<?> waiting = (List<?>) ((NutMap) c.ok(clubs + "false", "")).get("list");
        // The waiting list has t3 before t2, and each row carries its club's name.
        assertEquals(List.of("联谊", "篮球赛"), waiting.stream().map(r -> ((Map<?, ?>) r).get("name")).toList());
        assertEquals("篮球协会", ((Map<?, ?>) waiting.get(0)).get("clubName"));
        assertEquals(1, ((NutMap) c.ok(A + "pageData?type=1&state=false&unionId=" + u, "")).getInt("totalCount"));

        c.ok(A + "doReview", form("id", "t2" + RUN, "flag", true, "auditOpinion", "同意"));
        c.ok(A + "doReview", form("id", "t3" + RUN, "flag", false, "auditOpinion", "不同意"));
        // The approved row is in state 3 and linked to an audit row that records the reviewer's
        // login name and opinion.
        assertEquals("3|sysadmin|同意", one("SELECT CONCAT_WS('|', t.state, a.loginname, a.auditOpinion) FROM activity_tissue t JOIN audit a ON a.id = t.auditId WHERE t.id = 't2" + RUN + "'"));
        assertEquals("2", one("SELECT state FROM activity_tissue WHERE id = 't3" + RUN + "'"));
        // Both reviewed rows count as reviewed, whatever the outcome.
        assertEquals(2, ((NutMap) c.ok(clubs + "true", "")).getInt("totalCount"));
        assertEquals(0, ((NutMap) c.ok(clubs + "false", "")).getInt("totalCount"));

        // a member without the audit pages reviews nothing
        assertEquals("/platform/home/500", member().post(A + "doReview", form("id", "t1" + RUN, "flag", true)).uri().getPath());
        // IFNULL turns a missing auditId into an empty string, so "1" means the state is still 1
        // and no audit row is linked.
        assertEquals("1", one("SELECT CONCAT(state, IFNULL(auditId, '')) FROM activity_tissue WHERE id = 't1" + RUN + "'"));
    }
}
