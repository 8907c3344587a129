/*
 * Tests sign-up to recuperation lines as a member and as admin. A @BeforeAll seed adds three lines
 * and a union selection that both tests share. The first test follows one member's sign-up for
 * trL4 through the member's list, the admin page, lookup by id, the cancel check, and deletion by
 * admin and then by the owner. The second test checks validation messages for a missing line, a
 * missing union, a full line, a repeated yearly sign-up and a late cancel.
 */
package io.v.nutz.therapyRecuperation.controller.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import io.v.nutz.AppClient;
import io.v.nutz.Forms;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TheRapyRecuperationEnrollControllerTest {

    /**
     * Action prefix; ids are appended as path segments in some calls, for example canDelete/{id}.
     */
    static final String E = "/platform/theRapyRecuperation/line/enroll/";

    /**
     * Set in lines() before any test, so both tests use one admin session.
     */
    static AppClient admin;

    /** Lines: out of the province with one place; in the province, closed; out of the province, chosen by union trG until 2099. */
    @BeforeAll
    static void lines() throws Exception {
        admin = AppClient.admin();
        // The DELETE frees the places on the seeded lines for each run, and INSERT IGNORE keeps
        // existing lines unchanged. trL1 has peopleNumber 1, so one sign-up fills it, and every
        // line's own changeEndTime is already past.
        AppClient.sql("DELETE FROM the_rapy_recuperation_enroll WHERE takePartInLineId IN ('trL1', 'trL2', 'trL4')",
                "INSERT IGNORE INTO the_rapy_recuperation_line (id, lineName, `year`, regionalNature, createMode, signUpMode, peopleNumber, changeEndTime)"
                        + " VALUES ('trL1', '云南线', 2031, '省外', 1, 2, 1, '2000-01-01'), ('trL2', '千岛湖线', 2031, '省内', 1, 1, NULL, '2000-01-01'),"
                        + " ('trL4', '西藏线', 2033, '省外', 1, 2, NULL, '2000-01-01')",
                "INSERT IGNORE INTO the_rapy_recuperation_line_union_select (id, lineId, unionId, changeEndTime) VALUES ('trS4', 'trL4', 'trG', '2099-01-01')");
    }

    /**
     * Builds the enroll form for union trG with the given line and type; the tests pass type 2 for
     * out-of-province lines and 1 for trL2.
     */
    static String enroll(String line, int type) {
        return "enroll=" + URLEncoder.encode("{takePartInLineId:'" + line + "', takePartInUnionId:'trG', theRapyRecuperationType:" + type + "}",
                StandardCharsets.UTF_8);
    }

    /**
     * Returns the msg field of a call whose code may signal failure, so tests can compare refusal
     * texts.
     */
    static String msg(AppClient c, String url, String form) throws Exception {
        return c.call(url, form).getString("msg");
    }

    @Test
    void signUpListFindCancelAndDelete() throws Exception {
        AppClient m = Forms.member("tr_m1", "疗养甲", "trG");
        m.ok(E + "doSignUpForLine", enroll("trL4", 2));
        List<Map> mine = (List<Map>) ((Map) m.ok(E + "mySignUpPageData", "theRapyRecuperationType=2&signUpStateId=1&year=2033")).get("list");
        assertEquals(List.of("trL4"), mine.stream().map(r -> r.get("takePartInLineId")).toList());
        for (String filter : List.of("year=2032", "auditStateId=1")) { // another year; passed only (not reviewed yet)
            assertEquals(List.of(), ((Map) m.ok(E + "mySignUpPageData", "theRapyRecuperationType=2&signUpStateId=1&" + filter)).get("list"), filter);
        }
        // Only this test signs up for trL4, so the first 2033 row for trG is the sign-up just
        // made.
        Map row = ((List<Map>) ((Map) admin.ok(E + "pageData", "year=2033&unionId=trG&theRapyRecuperationType=2")).get("list")).get(0);
        assertEquals("疗养甲", row.get("userName"));
        assertEquals("西藏线", row.get("lineName"));
        assertEquals("trG分工会", row.get("unionName"));
        String id = (String) row.get("id");
        assertEquals("trG", ((Map) m.ok(E + "findSignUpInfoById/" + id, "")).get("selfUnionId"));
        // the union's own deadline (2099) counts, not the line's (2000)
        assertNull(m.ok(E + "canDelete/" + id, ""));
        // The admin's delete targets the admin's own sign-ups, so the member's row survives, as
        // the next assertion shows.
        admin.ok(E + "doDeleteMyEnrollInfoById/" + id, "");
        assertEquals(id, ((Map) m.ok(E + "findSignUpInfoById/" + id, "")).get("id"), "only one's own sign-up is deleted");
        m.ok(E + "doDeleteMyEnrollInfoById/" + id, "");
        // After the owner deletes it, lookup by id returns null.
        assertNull(m.ok(E + "findSignUpInfoById/" + id, ""));
    }

    @Test
    void signUpRules() throws Exception {
        assertEquals("线路信息不能为空", msg(admin, E + "validSignUpInfo", "enroll=" + URLEncoder.encode("{takePartInUnionId:'trG'}", StandardCharsets.UTF_8)));
        assertEquals("线路所属工会信息不能为空", msg(admin, E + "validSignUpInfo", "enroll=" + URLEncoder.encode("{takePartInLineId:'trL1'}", StandardCharsets.UTF_8)));
        AppClient m = Forms.member("tr_m2", "疗养乙", "trG");
        // tr_m2 passes validation and then takes trL1's single place.
        m.ok(E + "validSignUpInfo", enroll("trL1", 2));
        m.ok(E + "doSignUpForLine", enroll("trL1", 2));
        // With that place taken, validating the same line again reports the full-line message.
        assertEquals("线路名额已满", msg(admin, E + "validSignUpInfo", enroll("trL1", 2)));
        // in the province: no rules checked at sign-up
        m.ok(E + "doSignUpForLine", enroll("trL2", 1));
        // tr_m2 already holds a trL1 place this year, and the refusal returned is the once-a-year
        // message rather than the full-line one.
        assertEquals("您今年已经报名过疗休养", msg(m, E + "doSignUpForLine", enroll("trL1", 2)));
        // State 3 lists the trL2 sign-up; trL2 has no union selection and its own deadline in 2000
        // has passed, so the cancel is refused.
        Map in = (Map) ((List) ((Map) m.ok(E + "mySignUpPageData", "theRapyRecuperationType=1&signUpStateId=3")).get("list")).get(0);
        assertEquals("抱歉，当前时间已经不能取消", msg(m, E + "canDelete/" + in.get("id"), ""));
    }
}
