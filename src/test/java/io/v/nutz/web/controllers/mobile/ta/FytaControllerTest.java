/*
 * Tests the seconding of proposals from the mobile side. proposals() rewrites a fixed set of rows,
 * which are a type, a meeting, a delegation, three proposals and seconding requests to sysadmin
 * for ta1 and ta3, so every run starts from the same state. ids pulls one key out of each row of a
 * paged answer. MytaylControllerTest and TzshControllerTest reuse both helpers.
 */
package io.v.nutz.web.controllers.mobile.ta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.AppClient;
import io.v.nutz.Forms;
import io.v.nutz.SysData;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class FytaControllerTest {

    /** Three proposals of one meeting: ta1 and ta3 gathering seconders (sysadmin asked to second), ta2 with the delegation head. */
    static void proposals() throws Exception {
        // REPLACE deletes any row with the same key and inserts it again, so columns not listed,
        // such as is_agree in ta_fy, go back to their defaults on each call.
        AppClient.sql("REPLACE INTO proposal_type (id, typeCode, typeName) VALUES ('tat1', 'TA', '教学')",
                "REPLACE INTO jdh_jdhxx (id, jdhallname, jdhjs, jdhcs, jdhkqsj, jdhkqzt) VALUES ('tam1', '第八届第一次教代会', '8', '1', NOW(), 0)",
                "REPLACE INTO jdh_dbt (id, dbtname, code) VALUES ('tad1', '第一代表团', 'T01')",
                "REPLACE INTO ta_xx VALUES ('ta1', 'TA001', '改善食堂', 1, 'sysadmin', 'tat1', 'tam1', 'tad1', NOW()),"
                        + " ('ta2', 'TA002', '增加班车', 2, 'sysadmin', 'tat1', 'tam1', 'tad1', NOW()),"
                        + " ('ta3', 'TA003', '延长开放', 1, 'sysadmin', 'tat1', 'tam1', 'tad1', NOW())",
                "REPLACE INTO ta_fy (id, ta_id, fyr_id, yq_time) VALUES ('taf1', 'ta1', 'sysadmin', NOW()), ('taf3', 'ta3', 'sysadmin', NOW())");
    }

    static List<Object> ids(Object page, String key) {
        // Returns the key's values in page order; the answer must be a map holding a list of maps,
        // or the casts fail.
        return ((List<?>) ((Map<?, ?>) page).get("list")).stream().map(r -> ((Map<?, ?>) r).get(key)).collect(Collectors.toList());
    }

    @Test
    void secondingTakesTheProposalOffTheList() throws Exception {
        proposals();
        AppClient c = AppClient.admin();
        // ta2 has no seconding request, so it stays off the list while ta1 and ta3 wait.
        List<Object> before = ids(c.ok("/mobile/ta/fyta/pageData", "pageNumber=1&pageSize=50"), "id");
        assertTrue(before.contains("ta1") && before.contains("ta3") && !before.contains("ta2"), before.toString());
        // sysadmin agrees to second ta1.
        c.ok("/mobile/ta/fyta/doHandle", "val=true&fyrid=sysadmin&tianid=ta1");
        List<Object> after = ids(c.ok("/mobile/ta/fyta/pageData", "pageNumber=1&pageSize=50"), "id");
        assertTrue(!after.contains("ta1") && after.contains("ta3"), after.toString());
        // The agreement is stored as is_agree 1.
        try (var rs = AppClient.db().createStatement().executeQuery("SELECT is_agree FROM ta_fy WHERE id = 'taf1'")) {
            rs.next();
            assertEquals(1, rs.getInt(1));
        }
        // The page embeds the URL its data is loaded from.
        assertTrue(c.get("/mobile/ta/fyta").body().contains("/mobile/ta/fyta/pageData"));
    }

    @Test
    void aMemberAnswersOnlyForThemselves() throws Exception {
        proposals();
        AppClient m = Forms.member("taf9", "会员", "tau9");
        // This gives the member their own request on ta3.
        AppClient.sql("REPLACE INTO ta_fy (id, ta_id, fyr_id, yq_time) VALUES ('taf9', 'ta3', 'taf9', NOW())");
        // Answering with fyrid sysadmin is refused with code 1, while answering for themselves
        // succeeds with code 0.
        assertEquals(1, m.call("/mobile/ta/fyta/doHandle", "val=false&fyrid=sysadmin&tianid=ta3").getInt("code"));
        assertEquals(0, m.call("/mobile/ta/fyta/doHandle", "val=true&fyrid=taf9&tianid=ta3").getInt("code"));
        // "null 1" means sysadmin's request taf3 still has no answer while the member's taf9 has
        // 1.
        assertEquals("null 1", SysData.one("SELECT CONCAT(IFNULL((SELECT is_agree FROM ta_fy WHERE id = 'taf3'), 'null'), ' ', is_agree) FROM ta_fy WHERE id = 'taf9'"));
    }
}
