/*
 * Tests site reservation through the reserve endpoints. It seeds an infantRoom site type, a site
 * and a reviewer bound to audit state 10 in UNIT. It books two days in one request and checks that
 * a request with a clashing day stores nothing. It checks that the reviewer is notified and probes
 * time overlap through checkReserve. It then checks that rollback is allowed only after the state
 * moves past 10, that a member cannot delete the booking, and that one delete removes every day of
 * the booking.
 */
package io.v.nutz.activity.controller.site;

import static io.v.nutz.AppClient.sql;
import static io.v.nutz.SysData.one;
import static io.v.nutz.activity.ActivityFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import io.v.nutz.AppClient;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.nutz.json.Json;

class SiteReserveControllerTest {

    static final String S = "/platform/activity/site/reserve/";

    @Test
    void bookCheckClashAndRollBack() throws Exception {
        AppClient c = client();
        String site = "s" + RUN, type = "y" + RUN, reviewer = "v" + RUN;
        sql("INSERT INTO activity_type (id, moduleName) VALUES ('" + type + "', 'infantRoom')",
            "INSERT INTO activity_site_info (id, name, typeId, state) VALUES ('" + site + "', '托育室" + RUN + "', '" + type + "', 1)",
            "INSERT INTO sys_user (id, loginname, username, unitid) VALUES ('" + reviewer + "', '" + reviewer + "', '审核人', '" + UNIT + "')",
            "INSERT INTO audit_state_user (stateId, userId) VALUES (10, '" + reviewer + "')");
        String data = "{\"site_id\":\"" + site + "\",\"start_time\":\"09:00\",\"end_time\":\"10:00\",\"reserve_person\":\"管理员\"}";
        // days repeats once for each date; each date becomes its own row, starting in
        // reserve_state 10.
        c.ok(S + "doAdd", form("data", data, "days", "2027-02-01", "days", "2027-02-02"));
        assertEquals("2", one("SELECT COUNT(DISTINCT id) FROM activity_site_reserve WHERE site_id = '" + site + "' AND reserve_state = 10"));
        // a clash on a later day stores none of the days
        assertEquals("您已预约该时间段！", c.call(S + "doAdd", form("data", data, "days", "2027-02-05", "days", "2027-02-02")).get("msg"));
        // The first date of the refused request was not stored either, so the add is all or
        // nothing.
        assertEquals("0", one("SELECT COUNT(*) FROM activity_site_reserve WHERE site_id = '" + site + "' AND reserve_day = '2027-02-05'"));

        // the reviewer of the first state, in the booker's unit, is told
        String sent = c.get("http://127.0.0.1:" + (Integer.parseInt(System.getenv().getOrDefault("CAS_PORT", "8081")) + 1000) + "/msg").body();
        // reduce keeps the last element of the list, which is the newest message.
        Map<?, ?> last = (Map<?, ?>) ((List<?>) Json.fromJson(sent)).stream().filter(m -> sent.contains(reviewer)).reduce((a, b) -> b).orElseThrow();
        assertEquals(List.of(Map.of("touser", reviewer)), last.get("users"));
        assertTrue(((String) last.get("msg")).contains("托育室" + RUN));

        // The stored booking runs 09:00–10:00. 09:30–11:00 overlaps it (1), 10:30–11:00 starts
        // after it ends (0), and 08:00–11:00 encloses it (1).
        String clash = S + "checkReserve?site_id=" + site + "&reserve_day=2027-02-01&";
        assertEquals(1, ((Number) c.ok(clash + "start_time=09:30&end_time=11:00", "")).intValue());
        assertEquals(0, ((Number) c.ok(clash + "start_time=10:30&end_time=11:00", "")).intValue());
        assertEquals(1, ((Number) c.ok(clash + "start_time=08:00&end_time=11:00", "")).intValue());

        // roll back only once the review has moved past its first state; then the whole booking goes
        String id = one("SELECT id FROM activity_site_reserve WHERE site_id = '" + site + "' AND reserve_day = '2027-02-01'");
        assertEquals("false", c.post(S + "isCanRollBack", "id=" + id).body());
        // Forces the booking past state 10 by SQL so that isCanRollBack turns true.
        sql("UPDATE activity_site_reserve SET reserve_state = 30 WHERE id = '" + id + "'");
        assertEquals("true", c.post(S + "isCanRollBack", "id=" + id).body());
        assertEquals(1, member().call(S + "doDelete", "op=1&id=" + id).getInt("code")); // not the member's booking
        assertEquals("2", one("SELECT COUNT(*) FROM activity_site_reserve WHERE site_id = '" + site + "'"));
        c.ok(S + "doDelete", "op=1&id=" + id);
        // The count falls from 2 to 0: deleting one id removes both day rows created by the single
        // doAdd.
        assertEquals("0", one("SELECT COUNT(*) FROM activity_site_reserve WHERE site_id = '" + site + "'"));
    }
}
