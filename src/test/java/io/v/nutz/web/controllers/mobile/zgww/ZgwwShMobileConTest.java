/*
 * Tests the two-level review of care applications. A member files two applications; the union's
 * administrator passes one and returns the other; then the admin passes the first at the second
 * level. status finds one application by wwsq_id in the type 0, year 2026 list as a given client
 * sees it, and the test follows the status from 1 through 2 to 3, or to 4 for the returned one.
 */
package io.v.nutz.web.controllers.mobile.zgww;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.AppClient;
import io.v.nutz.Forms;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ZgwwShMobileConTest {

    static final String H = "/mobile/zgww/sh/";

    static Map status(AppClient c, String id) throws Exception {
        // Gives null when the id is not in the first 200 rows of that list.
        return ((List<Map>) ((Map) c.ok(H + "pageData", "type=0&year=2026&pageNumber=1&pageSize=200")).get("list"))
                .stream().filter(r -> id.equals(r.get("wwsq_id"))).findFirst().orElse(null);
    }

    @Test
    void unionThenSchoolReviewOrReturn() throws Exception {
        AppClient m = Forms.member("tr_w1", "慰问甲", "trW");
        Forms.member("tr_w2", "慰问乙", "trW");
        // The amounts 601 and 602 let apply tell the two new applications apart.
        String passed = ZgwwSqMobileConTest.apply(m, "tr_w2", 601), returned = ZgwwSqMobileConTest.apply(m, "tr_w2", 602);
        // the union's administrator (H04, naming union trW) sees what waits for the union
        AppClient union = Forms.member("tr_wh", "分工会主席", "trW");
        AppClient.sql("INSERT IGNORE INTO sys_user_role (userId, roleId) VALUES ('tr_wh', '5d342e614e9a48288d50154bcdcc75d3')",
                "INSERT IGNORE INTO sys_user_role (userId, roleId, unionid) VALUES ('tr_wh', '6adbd523443143d094e79a270d9e0b27', 'trW')");
        assertEquals("慰问乙", status(union, passed).get("bwwrname"));
        // oldzt=1 is the status this step acts on; shresult true passes, and false at 510 returns.
        union.ok(H + "dosh", "id=" + passed + "&oldzt=1&shresult=true&fghshyj=同意&qm=x");
        union.ok(H + "dosh", "id=" + returned + "&oldzt=1&shresult=false&fghshyj=材料不全&qm=x");
        // Once reviewed, the passed application is off the union's list.
        assertEquals(null, status(union, passed), "no longer the union's");
        AppClient admin = AppClient.admin();
        // The admin sees it at status 2, and does not see the returned one at all.
        assertEquals(2, status(admin, passed).get("wwsq_zt"));
        assertEquals(null, status(admin, returned));
        admin.ok(H + "dosh", "id=" + passed + "&oldzt=2&shresult=true&xghshyj=同意&qm=x");
        Map done = (Map) ZgwwSqMobileConTest.got(m, "/mobile/zgww/sq/yl?id=" + passed);
        // After the second pass the status is 3, and both reviewers' names are recorded.
        assertEquals(3, done.get("status"));
        assertEquals("分工会主席", done.get("fghshrname"));
        assertEquals("系统管理员", done.get("xghshrname"));
        // The returned application shows status 4 to its applicant.
        assertEquals(4, ((Map) ZgwwSqMobileConTest.got(m, "/mobile/zgww/sq/yl?id=" + returned)).get("status"));
        assertTrue(union.get(H + "do").body().contains("职工慰问审核"));
    }
}
