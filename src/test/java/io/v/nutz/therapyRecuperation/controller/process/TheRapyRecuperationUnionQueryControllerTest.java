/*
 * Tests the union-level recuperation query. The seed adds a union, a travel agency, one
 * out-of-province and one in-province line for 2041, a union selection of the out-of-province
 * line, four sign-ups and one companion. getSwData must list the selected line with its union
 * name, agency name and count of passed sign-ups; getSnData must list only that union's
 * in-province sign-ups with a family flag; and a plain member's calls must end on the 500 page.
 */
package io.v.nutz.therapyRecuperation.controller.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.AppClient;
import io.v.nutz.Forms;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class TheRapyRecuperationUnionQueryControllerTest {

    static final String Q = "/platform/theRapyRecuperation/query";

    @Test
    void linesByUnionAndPeopleInTheProvince() throws Exception {
        AppClient admin = AppClient.admin();
        AppClient.sql("INSERT IGNORE INTO sys_union (id, unionname, unioncode) VALUES ('trQ', '疗养查询分工会', 'trQ')",
                "INSERT IGNORE INTO the_rapy_recuperation_travel_agency VALUES ('trA', '青年旅行社', '王经理', '13800000000')",
                "INSERT IGNORE INTO the_rapy_recuperation_line (id, lineName, `year`, regionalNature, travelAgencyId) VALUES"
                        + " ('trQ1', '桂林线', 2041, '省外', 'trA'), ('trQ2', '莫干山线', 2041, '省内', 'trA')",
                "INSERT IGNORE INTO the_rapy_recuperation_line_union_select (id, lineId, unionId) VALUES ('trQS', 'trQ1', 'trQ')",
                "INSERT IGNORE INTO the_rapy_recuperation_enroll (id, takePartInLineId, selfUnionId, unionName, stateId) VALUES"
                        + " ('trQE1', 'trQ1', 'trQ', '疗养查询分工会', 1), ('trQE2', 'trQ1', 'trQ', '疗养查询分工会', NULL),"
                        + " ('trQE3', 'trQ2', 'trQ', '疗养查询分工会', 1), ('trQE4', 'trQ2', 'trX', '别的分工会', 1)",
                "INSERT IGNORE INTO the_rapy_recuperation_enroll_companion VALUES ('trQC', 'trQE3', '亲属')");
        // trQ1 is the only line the union selected, so it is the first row.
        Map line = ((List<Map>) ((Map) admin.ok(Q + "/getSwData", "year=2041&unionId=trQ")).get("list")).get(0);
        assertEquals("疗养查询分工会", line.get("unionname"));
        assertEquals("青年旅行社", line.get("travelAgencyName"));
        // Of trQ1's two sign-ups, trQE1 has stateId 1 and trQE2 has NULL, so the count is 1.
        assertEquals(1, line.get("lineNum"), "only passed sign-ups count");
        List<Map> in = (List<Map>) ((Map) admin.ok(Q + "/getSnData", "year=2041&unionId=trQ")).get("list");
        // trQE4 is also on trQ2 but belongs to union trX, so only trQE3 remains.
        assertEquals(List.of("trQE3"), in.stream().map(r -> r.get("id")).toList());
        // isFamily is 1 because the companion row points at trQE3.
        assertEquals(1, in.get(0).get("isFamily"));
        assertTrue(admin.get(Q).body().contains("疗休养查询"));
    }

    @Test
    void aPlainMemberMayNotQuery() throws Exception {
        AppClient m = Forms.member("tr_q1", "疗养查询者", "trU");
        // A refused query is redirected to the error page; both data endpoints are checked.
        assertEquals("/platform/home/500", m.post(Q + "/getSnData", "year=2041").uri().getPath());
        assertEquals("/platform/home/500", m.post(Q + "/getSwData", "year=2041").uri().getPath());
    }
}
