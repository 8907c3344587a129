/*
 * Tests hardship-aid applications from the mobile side. Three members of unit trK take part: a
 * files an application that names b, b files one for b, and c's attempt fails. amounts lists, as
 * one client sees them, this year's rows whose sqrgh starts with tr_k, as sorted amounts, so a
 * check depends on neither other data nor row order.
 */
package io.v.nutz.web.controllers.mobile.knbz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.AppClient;
import io.v.nutz.Forms;

import java.time.Year;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class KnbfSqControllerTest {

    static final String K = "/mobile/knbf/sq/";

    static List<Double> amounts(AppClient c) throws Exception {
        // The year comes from Year.now, so rows filed during the test fall inside it.
        return ((List<Map>) ((Map) c.ok(K + "pageData", "year=" + Year.now() + "&pageNumber=1&pageSize=200")).get("list")).stream()
                .filter(r -> String.valueOf(r.get("sqrgh")).startsWith("tr_k")).map(r -> ((Number) r.get("sq_bzje")).doubleValue()).sorted().toList();
    }

    @Test
    void applyForOneselfOrAColleagueAndView() throws Exception {
        AppClient a = Forms.member("tr_k1", "帮扶甲", "trK"), b = Forms.member("tr_k2", "帮扶乙", "trK"), c = Forms.member("tr_k3", "帮扶丙", "trK");
        // Removing earlier rows lets the amount lists start empty on every run.
        AppClient.sql("DELETE FROM fw_knbf WHERE sq_dsqr LIKE 'tr_k%'");
        // By the view at 224-225, this row's sqrusername is b and its dsqrusername is a. A code of
        // 0 means the action succeeded.
        assertEquals(0, Forms.upload(a, K + "addDo", "{sq_sqr:'tr_k2', sq_bzje:3000, sq_sqly:'重病', sqrqz:'data:image/png;base64,AA=='}",
                "病历.pdf", "病历".getBytes()).getInt("code"));
        assertEquals(0, Forms.upload(b, K + "addDo", "{sq_sqr:'tr_k2', sq_bzje:1500.50, sq_sqly:'家庭困难'}", null, null).getInt("code"));
        // b sees both amounts, sorted ascending, while a sees only the application it filed.
        assertEquals(List.of(1500.5, 3000.0), amounts(b));
        // Nothing shows under last year's filter.
        assertEquals(List.of(), ((Map) b.ok(K + "pageData", "year=" + Year.now().minusYears(1) + "&pageNumber=1&pageSize=200")).get("list"));
        assertEquals(List.of(3000.0), amounts(a));
        // an attachment that cannot be kept (no extension): an error, and nothing of the application stays
        assertEquals(1, Forms.upload(c, K + "addDo", "{sq_sqr:'tr_k3', sq_bzje:91, sq_sqly:'x'}", "病历", "x".getBytes()).getInt("code"));
        // The failed attempt left no row that c can see.
        assertEquals(List.of(), amounts(c));
        // a's list holds only the 3000 row, so index 0 is that one.
        Map row = ((List<Map>) ((Map) a.ok(K + "pageData", "year=" + Year.now() + "&pageNumber=1&pageSize=200")).get("list")).get(0);
        Map view = (Map) a.ok(K + "yl?id=" + row.get("sq_id"), "");
        assertEquals("帮扶乙", view.get("sqrusername"));
        assertEquals("帮扶甲", view.get("dsqrusername"));
        // A freshly filed application has status 1.
        assertEquals(1, view.get("sq_sqzt"));
        // c, who is neither party, gets code 1 when viewing it.
        assertEquals(1, c.call(K + "yl?id=" + row.get("sq_id"), "").getInt("code"), "not another's application");
        assertTrue(a.get(K + "view?id=" + row.get("sq_id")).body().contains("困难帮扶申请详情"));
    }
}
