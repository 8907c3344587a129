/*
 * Checks the history query of union assessments, reusing the seed data of the school union marking
 * test. It lists the marked union for a year, returns that union's self marks and school marks,
 * limits a member to their own union, and checks the agenda entry that counts records waiting for
 * marking.
 */
package io.v.nutz.ghkh.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.AppClient;
import io.v.nutz.Forms;

import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class GhkhLssjcxControllerTest {

    @Test
    void markedAssessmentsWithTheirScoresAndTheAgenda() throws Exception {
        GhkhXghshControllerTest.assessments();
        AppClient c = AppClient.admin();
        String p = "/platform/ghkh/lssjcx/";
        // Only khu2 is in state 3 with a score, and filtering by khu2 shows just its union name.
        Object page = c.ok(p + "pageData", "annual=2026&unionId=khu2&pageNumber=1&pageSize=10");
        assertEquals(List.of("数学学院分工会"), GhkhXghshControllerTest.col(page, "unionname"));
        String bzs = c.ok(p + "getData", "zb_id=kz1&union_id=khu2").toString();
        // The result joins khu2's self mark kp3 with the school union's marks kx1 and kx2.
        assertTrue(bzs.contains("kp3") && bzs.contains("kx1") && bzs.contains("kx2"), bzs);
        // a member sees their own union's marks only, as in the list
        AppClient m = Forms.member("khm1", "会员", "khu9");
        assertEquals(0, m.call(p + "getData", "zb_id=kz1&union_id=khu9").getInt("code"));
        assertEquals(1, m.call(p + "getData", "zb_id=kz1&union_id=khu2").getInt("code"));

        Map<?, ?> agenda = (Map<?, ?>) ((List<?>) c.ok(p + "getAgenda", "")).get(0);
        // Counted across the whole table, since other tests may leave records in state 2, so a
        // fixed number would not hold.
        try (ResultSet rs = AppClient.db().createStatement().executeQuery("SELECT COUNT(1) FROM kh_record WHERE state = 2")) {
            rs.next();
            assertEquals(rs.getInt(1), agenda.get("number"));
        }
        // The agenda entry links to the marking page.
        assertEquals("/platform/ghkh/xghsh", agenda.get("url"));
        assertTrue(c.get("/platform/ghkh/lssjcx").body().contains(p + "pageData"));
    }
}
