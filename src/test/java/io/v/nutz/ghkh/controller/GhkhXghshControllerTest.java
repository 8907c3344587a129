/*
 * Checks how the school union marks a union's self-assessment. A shared seed builds one assessment
 * with two standards worth 10 and 20 points, one union waiting and one already marked at 25. The
 * test lists both by review filter, reads a union's self marks, shows that a member cannot mark,
 * then marks the waiting union and checks the record's new state and total. col pulls one key out
 * of each row of a paged result and is reused by the history test.
 */
package io.v.nutz.ghkh.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.AppClient;
import io.v.nutz.Forms;
import io.v.nutz.SysData;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class GhkhXghshControllerTest {

    /** One assessment (two standards, 10 and 20 points) that two unions marked themselves on: khu1 waits for the school union, khu2 is marked (25). */
    static void assessments() throws Exception {
        // kh_xghsh rows are deleted and re-inserted rather than replaced, so earlier marking of
        // khu1 is cleared on each run; kr1 is in state 2 and kr2 in state 3.
        AppClient.sql("REPLACE INTO sys_union (id, unionname, unioncode) VALUES ('khu1', '计算机学院分工会', 'K1'), ('khu2', '数学学院分工会', 'K2')",
                "REPLACE INTO kh_zb (id, assessment, annual) VALUES ('kz1', '2026年度工会考核', '2026')",
                "REPLACE INTO kh_nr (id, zb_id) VALUES ('kn1', 'kz1')",
                "REPLACE INTO kh_bz (id, nr_id, score) VALUES ('kb1', 'kn1', 10), ('kb2', 'kn1', 20)",
                "REPLACE INTO kh_zp (id, zb_id, bz_id, flatid) VALUES ('kp1', 'kz1', 'kb1', 'khu1'), ('kp2', 'kz1', 'kb2', 'khu1'), ('kp3', 'kz1', 'kb1', 'khu2')",
                "DELETE FROM kh_xghsh WHERE zb_id = 'kz1'",
                "INSERT INTO kh_xghsh (id, zb_id, bz_id, flatid, schools) VALUES ('kx1', 'kz1', 'kb1', 'khu2', 9), ('kx2', 'kz1', 'kb2', 'khu2', 16)",
                "REPLACE INTO kh_record (id, zb_id, union_id, state, xgh_score) VALUES ('kr1', 'kz1', 'khu1', 2, NULL), ('kr2', 'kz1', 'khu2', 3, 25)");
    }

    /**
     * Reads page.list and returns the value of key from each row, in list order.
     */
    static List<Object> col(Object page, String key) {
        return ((List<?>) ((Map<?, ?>) page).get("list")).stream().map(r -> ((Map<?, ?>) r).get(key)).collect(Collectors.toList());
    }

    @Test
    void theSchoolUnionMarksAUnionsSelfAssessment() throws Exception {
        assessments();
        AppClient c = AppClient.admin();
        String p = "/platform/ghkh/xghsh/";
        Object waiting = c.ok(p + "pageData", "isAudit=3&annual=2026&unionid=khu1&pageNumber=1&pageSize=10");
        assertEquals(List.of("kr1"), col(waiting, "id"));
        // bzf is the sum of the standards' points: 10 + 20 = 30.
        assertEquals(30, ((Number) col(waiting, "bzf").get(0)).intValue());
        // An explicit column sort is accepted, and isAudit=2 for khu2 lists kr2.
        assertEquals(List.of("kr2"), col(c.ok(p + "pageData", "isAudit=2&annual=2026&unionid=khu2&pageNumber=1&pageSize=10&pageOrderName=re.id&pageOrderBy=asc"), "id"));
        String bzs = c.ok(p + "getData", "zb_id=kz1&union_id=khu1").toString();
        assertTrue(bzs.contains("kp1") && bzs.contains("kp2"), bzs);

        // School marks for khu1's two standards: 8 of 10 and 15 of 20.
        String pf = "[{zb_id:'kz1',bz_id:'kb1',flatid:'khu1',schools:8},{zb_id:'kz1',bz_id:'kb2',flatid:'khu1',schools:15}]";
        // the list without a review filter; a member without the page's permission may not mark
        assertEquals(List.of("kr1"), col(c.ok(p + "pageData", "unionid=khu1&pageNumber=1&pageSize=10"), "id"));
        assertEquals("/platform/home/500", Forms.member("khm1", "会员", "khu9").post(p + "marking", "pf=" + URLEncoder.encode(pf, StandardCharsets.UTF_8)).uri().getPath());
        // After the refused attempt kr1 is still in state 2 with no school marks for khu1.
        assertEquals("2 0", SysData.one("SELECT CONCAT(state, ' ', (SELECT COUNT(1) FROM kh_xghsh WHERE flatid = 'khu1')) FROM kh_record WHERE id = 'kr1'"));
        c.ok(p + "marking", "pf=" + URLEncoder.encode(pf, StandardCharsets.UTF_8));
        try (ResultSet rs = AppClient.db().createStatement().executeQuery("SELECT state, xgh_score FROM kh_record WHERE id = 'kr1'")) {
            rs.next();
            assertEquals(3, rs.getInt(1));
            // Marking moves kr1 to state 3 and stores the sum of the marks, 8 + 15 = 23.
            assertEquals(23, rs.getInt(2));
        }
        // Once marked, kr1 is listed under isAudit=1.
        assertEquals(List.of("kr1"), col(c.ok(p + "pageData", "isAudit=1&unionid=khu1&pageNumber=1&pageSize=10"), "id"));
        assertTrue(c.get("/platform/ghkh/xghsh").body().contains(p + "pageData"));
    }
}
