/*
 * Tests the user-level recuperation query over a year range: of four sign-ups, those on the 2051
 * line with stateId 1 or NULL are returned, while stateId 3 and the 2053 line fall out. The page
 * title must appear, and a plain member is sent to the 500 page.
 */
package io.v.nutz.therapyRecuperation.controller.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.AppClient;
import io.v.nutz.Forms;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class TheRapyRecuperationUserQueryControllerTest {

    @Test
    void passedAndUnreviewedSignUpsOfTheYears() throws Exception {
        AppClient admin = AppClient.admin();
        AppClient.sql("INSERT IGNORE INTO the_rapy_recuperation_line (id, lineName, `year`, regionalNature) VALUES"
                        + " ('trU1', '泰山线', 2051, '省外'), ('trU2', '华山线', 2053, '省外')",
                "INSERT IGNORE INTO the_rapy_recuperation_enroll (id, takePartInLineId, selfUnionId, userName, stateId) VALUES"
                        + " ('trUE1', 'trU1', 'trU', '甲', 1), ('trUE2', 'trU1', 'trU', '乙', NULL), ('trUE3', 'trU1', 'trU', '丙', 3),"
                        + " ('trUE4', 'trU2', 'trU', '丁', 1)");
        // The 2050-2052 range takes trU1 (2051) but not trU2 (2053); the empty searchKeyword adds
        // no filter.
        List<Map> rows = (List<Map>) ((Map) admin.ok("/platform/theRapyRecuperation/user/query/pageData",
                "startYear=2050&endYear=2052&unionId=trU&searchName=enroll.userName&searchKeyword=")).get("list");
        // Ids are sorted locally; trUE3 is absent because of its stateId 3.
        assertEquals(List.of("trUE1", "trUE2"), rows.stream().map(r -> r.get("id")).sorted().toList());
        assertTrue(admin.get("/platform/theRapyRecuperation/user/query").body().contains("疗休养人员查询"));
    }

    @Test
    void aPlainMemberMayNotQuery() throws Exception {
        AppClient m = Forms.member("tr_q1", "疗养查询者", "trU");
        // Even a single-parameter query is refused for a plain member.
        assertEquals("/platform/home/500", m.post("/platform/theRapyRecuperation/user/query/pageData", "startYear=2050").uri().getPath());
    }
}
