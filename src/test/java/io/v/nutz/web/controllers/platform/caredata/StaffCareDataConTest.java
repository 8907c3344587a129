/*
 * Exercises the staff care-data endpoints over HTTP against the test database. One test seeds an
 * enrollment row and three activity rows for a new user with raw SQL, then reads the yearly count,
 * the all-time totals and the timeline for that user. The other signs in as a plain member, asks
 * each endpoint about sysadmin, and expects every call to end on the error page. Seeded rows are
 * keyed by the value uid() returns.
 */
package io.v.nutz.web.controllers.platform.caredata;

import static io.v.nutz.SysData.js;
import static io.v.nutz.SysData.uid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.AppClient;
import io.v.nutz.Forms;
import io.v.nutz.SysData;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class StaffCareDataConTest {

    @Test
    void countsAndListsOnePersonsCareByYear() throws Exception {
        AppClient c = AppClient.admin();
        String id = uid(), user = SysData.user("s" + id, "0", "", "男", "在职");
        // The row's year 2001 falls inside the startYear/endYear window of the next query, so this
        // is the enrollment that query counts.
        AppClient.sql("INSERT INTO fw_rxdj (dj_id, dj_jzgid, dj_year, dj_djlx, dj_sqxx, dj_tbrq) VALUES ('" + id + "', '" + user + "', '2001', 1, '幼', '2001-09-01')");
        String years = js(c.ok("/platform/caredata/staff/getNumByYear", "userid=" + user + "&startYear=2001&endYear=2001"));
        // The regex wants the enrollment label followed by value 1 inside the same JSON object;
        // [^}]* keeps the match from running into a later object.
        assertTrue(years.matches(".*子女入学[^}]*\"value\":1.*"), years);
        // all years' activities: a school activity application, an hd_wm and an hd_ca entry
        AppClient.sql("INSERT INTO activity_school_apply (id, activityId, userId) VALUES ('" + id + "', 'a" + id + "', '" + user + "')",
                "INSERT INTO hd_wm_sbxx (id, hdid, hdsbrid) VALUES ('" + id + "', 'w" + id + "', '" + user + "')",
                "INSERT INTO hd_ca_sbxx (id, hdid, sbr) VALUES ('" + id + "', 'c" + id + "', '" + user + "')");
        Map all = (Map) ((Map) c.ok("/platform/caredata/staff/getYearNumAndAllNum", "userid=" + user)).get("all");
        // The totals are 1 enrollment and 3 activities, one from each of the three activity tables
        // seeded above.
        assertEquals(List.of(1, 3), List.of(all.get("znrx"), all.get("hd")));
        assertTrue(js(c.ok("/platform/caredata/staff/timeLine", "userid=" + user)).contains("\"id\":\"" + id + "\""));
    }

    @Test
    void aMemberSeesNoOtherPersonsCare() throws Exception {
        String id = uid();
        AppClient m = Forms.member("t" + id, "员" + id, "t" + id);
        for (String call : new String[]{"getNumByYear", "getYearNumAndAllNum", "timeLine"}) {
            // The test passes only if the final URI path of the response is the error page.
            assertEquals("/platform/home/500", m.get("/platform/caredata/staff/" + call + "?userid=sysadmin").uri().getPath());
        }
    }
}
