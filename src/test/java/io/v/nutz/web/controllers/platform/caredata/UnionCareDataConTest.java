/*
 * Checks the union-level care-data endpoints: yearly member counts, counts by sex, enrollment
 * counts per school and the staff user search, then the union count a union leader sees. Seed rows
 * go straight into member_his, fw_rxdj, sys_union and sys_user_role through AppClient.sql.
 */
package io.v.nutz.web.controllers.platform.caredata;

import static io.v.nutz.SysData.js;
import static io.v.nutz.SysData.uid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.AppClient;
import io.v.nutz.Forms;
import io.v.nutz.SysData;

import java.util.Map;

import org.junit.jupiter.api.Test;

class UnionCareDataConTest {

    @Test
    void countsMembersAndSchoolEntriesByYear() throws Exception {
        AppClient c = AppClient.admin();
        String id = uid(), school = "幼" + id, user = SysData.user("k" + id, "0", "", "女", "在职");
        // Both enrollment rows name one school made distinct by id, so the 2001 count for that
        // school must be exactly 2.
        AppClient.sql("INSERT INTO member_his (id, `year`, unionid, userid) VALUES ('" + id + "', 2001, '', '" + user + "')",
                "INSERT INTO fw_rxdj (dj_id, dj_jzgid, dj_year, dj_djlx, dj_sqxx) VALUES ('a" + id + "', '" + user + "', '2001', 1, '" + school + "'), ('b" + id + "', '"
                        + user + "', '2001', 1, '" + school + "')");
        String years = js(c.ok("/platform/caredata/union/getYearHyNum", "startYear=2001&endYear=2001"));
        // The regex accepts any num from 1 upward rather than an exact count.
        assertTrue(years.matches(".*\"num\":[1-9].*"), years);
        assertTrue(js(c.ok("/platform/caredata/union/getHyNumBySex", "")).contains("女"));
        assertTrue(js(c.ok("/platform/caredata/union/getRxnumYey", "year=2001")).contains("{\"num\":2,\"type\":\"" + school + "\"}"));
        assertTrue(js(c.ok("/platform/caredata/staff/queryUser", "key=" + user)).contains(user));
    }

    @Test
    void aUnionLeaderCountsTheUnionsTheyLead() throws Exception {
        String id = uid(), h = "h" + id;
        // The role row ties user h to the union id h, not to the union inserted just before it.
        AppClient.sql("INSERT INTO sys_union (id, unionname, unioncode) VALUES ('o" + id + "', '他会', 'o" + id + "')",
                "INSERT INTO sys_user_role (userId, roleId, unionid) VALUES ('" + h + "', '5d342e614e9a48288d50154bcdcc75d3', '" + h + "')");
        // The map returned for this leader must report fgh_num as 1.
        assertEquals(1, ((Map) Forms.member(h, "领" + id, h).ok("/platform/caredata/union/getNumData", "")).get("fgh_num"));
    }
}
