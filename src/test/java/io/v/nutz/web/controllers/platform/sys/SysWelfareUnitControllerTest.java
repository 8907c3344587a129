/*
 * Walks a welfare unit through add, rename, attaching a unit, setting a leader, listing and
 * deletion via the endpoints under W, reading each result back from the database or the listing
 * endpoints. The welfare parameters are snake case (welfare_unit_id, welfare_unit_code), except
 * the common unitsByWelfareUnit endpoint, which takes welfareUnitId.
 */
package io.v.nutz.web.controllers.platform.sys;

import static io.v.nutz.SysData.one;
import static io.v.nutz.SysData.js;
import static io.v.nutz.SysData.uid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.AppClient;
import io.v.nutz.SysData;

import org.junit.jupiter.api.Test;
import org.nutz.json.Json;

class SysWelfareUnitControllerTest {

    static final String W = "/platform/sys/welfare/unit/mange/";

    @Test
    void welfareUnitsAddEditUnitsLeadersMembersDelete() throws Exception {
        AppClient c = AppClient.admin();
        String code = uid(), unit = uid();
        c.ok(W + "doAddWelfareUnit", "welfare_unit_code=A" + code + "&welfare_unit_name=甲福利");
        c.ok(W + "doAddWelfareUnit", "welfare_unit_code=B" + code + "&welfare_unit_name=乙福利");
        String a = one("select id from sys_welfare_unit where welfare_unit_code = 'A" + code + "'");
        c.ok(W + "doEditWelfareUnit", "id=" + a + "&welfare_unit_name=甲福利单位");
        assertEquals("甲福利单位", one("select welfare_unit_name from sys_welfare_unit where id = '" + a + "'"));

        c.ok("/platform/sys/unit/doAdd", "unitcode=" + unit + "&name=甲院&parentId=0&unitlevel=2");
        // unitids goes as a JSON array string, as in the union controller.
        c.ok(W + "doEditZcdw", "welfare_unit_id=" + a + "&unitids=" + Json.toJson(new String[]{unit}));
        // the unit is read back under the same column it was set under, by every reader
        assertTrue(js(c.call(W + "getDwAndZcdw", "welfare_unit_id=" + a).get("data")).contains("\"value\":[{\"id\":\"" + unit));
        // getUnitsByWelfareUnit and the common endpoint below must both return the attached unit.
        assertTrue(js(c.ok(W + "getUnitsByWelfareUnit", "welfare_unit_id=" + a)).contains(unit));
        assertTrue(js(c.ok("/platform/vi/common/unitsByWelfareUnit", "welfareUnitId=" + a)).contains(unit));

        String u1 = SysData.user("w" + code, unit, "", "女", "在职");
        c.ok(W + "doEditFzr", "welfare_unit_id=" + a + "&userids=" + Json.toJson(new String[]{u1}));
        // The search by code matches both welfare units, since they share the uid; the one with a
        // leader lists it as 用户 followed by the user id.
        assertTrue(js(c.ok(W + "pageData", "pageNumber=1&pageSize=10&searchName=welfare_unit_code&searchKeyword=" + code)).contains("用户" + u1));
        assertTrue(js(c.ok(W + "hyPageData", "welfare_unit_id=" + a + "&pageNumber=1&pageSize=10")).contains(u1));

        c.ok(W + "doDeleteWelfareUnit", "id=" + a);
        assertNull(one("select id from sys_welfare_unit where id = '" + a + "'"));
        // Deleting the welfare unit must leave the attached unit's welfareUnitId null, whereas the
        // union delete leaves an empty string.
        assertNull(one("select welfareUnitId from sys_unit where id = '" + unit + "'"));
    }
}
