/*
 * Drives the group-application controller end to end with an admin HTTP client. It seeds two
 * undertaking units, one with isEnable 1 and one with 0, plus role rows that tie user w7c to unit
 * w7p1 and w7b to union 72. It then adds a jtlx=1 group bound to a unit and a jtlx=2 group bound
 * to a union, reads both back through pageData, edits and submits the unit group, and queries
 * leader details for each side. Finally it checks that a malformed searchName is ignored and that
 * a member of another union gets code 1 for edit, submit and delete, leaving the union group
 * unchanged.
 */
package io.v.nutz.ry.controller.jt;

import static io.v.nutz.welfare.Fixture.col;
import static io.v.nutz.welfare.Fixture.enc;
import static io.v.nutz.welfare.Fixture.list;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.AppClient;
import io.v.nutz.Forms;
import io.v.nutz.welfare.Fixture;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class Rygl_jtControllerTest {

    /**
     * Every call appends an action name to this prefix, for example U + "doAdd".
     */
    static final String U = "/platfotm/ry/jt/jtsq/";

    @Test
    void unitAndUnionGroupsApplyAndAreSubmitted() throws Exception {
        AppClient c = AppClient.admin();
        Fixture.people();
        // The DELETE clears groups whose jtmc ends in W7, so the keyword search below sees only
        // this run's rows. The REPLACE statements make the seed repeatable; w7p2 has isEnable 0,
        // which is why getUnit must leave out its name.
        AppClient.sql("DELETE FROM ry_rygl_jt WHERE jtmc LIKE '%W7'",
                "REPLACE INTO proposal_undertake (id, unitCode, unitName, isEnable) VALUES ('w7p1', 'W7', '教务处W', 1), ('w7p2', 'W8', '旧处W', 0)",
                "REPLACE INTO sys_user_role (userId, roleId, cbdwid) VALUES ('w7c', '2b17b5d68c754914b4637dddb66ea4ed', 'w7p1')",
                "REPLACE INTO sys_user_role (userId, roleId, unionid) VALUES ('w7b', '5d342e614e9a48288d50154bcdcc75d3', '72')");
        assertEquals(200, c.get(U).statusCode());
        List<Object> units = col((List<Map>) c.ok(U + "getUnit", ""), "unitName");
        assertTrue(units.contains("教务处W") && !units.contains("旧处W"));
        c.ok(U + "doAdd", "jtlx=1&jtmc=" + enc("先进集体W7") + "&jtbmdw=w7p1");
        c.ok(U + "doAdd", "jtlx=2&jtmc=" + enc("模范工会W7") + "&jtbmgh=72");
        // The form ends with "jtlx=", so callers append 1 for unit groups and 2 for union groups;
        // keyword W7 limits the search to rows this test created.
        String page = "pageNumber=1&pageSize=20&searchName=jtmc&keyword=W7&jtlx=";
        Map unit = list(c.ok(U + "pageData", page + "1")).get(0);
        // A freshly added group reads sqzt "0"; after tj the same row reads "3", as checked below.
        assertEquals(List.of("教务处W", "0"), List.of(unit.get("jtbmdwname"), unit.get("sqzt")));
        c.ok(U + "doEdit", "id=" + unit.get("id") + "&jtmc=" + enc("先进集体（改）W7"));
        c.ok(U + "tj", "id=" + unit.get("id"));
        unit = list(c.ok(U + "pageData", page + "1")).get(0);
        assertEquals(List.of("先进集体（改）W7", "3"), List.of(unit.get("jtmc"), unit.get("sqzt")));
        Map union = list(c.ok(U + "pageData", page + "2")).get(0);
        assertEquals("教学工会W", union.get("jtbmghname"));
        // The unit lookup resolves through the seeded role row for w7p1, and the union lookup with
        // isUnit=false resolves through the row for union 72.
        assertEquals("王五W", ((Map) c.ok(U + "unitOrUnionLeaderInfo", "unitId=w7p1&isUnit=true")).get("username"));
        assertEquals("13800000002", ((Map) c.ok(U + "unitOrUnionLeaderInfo", "unitId=72&isUnit=false")).get("mobile"));
        // a name that is no column is left out of the search; a member of another union may not change, submit or delete the group
        assertTrue(col(list(c.ok(U + "pageData", "pageNumber=1&pageSize=100&searchName=jtmc)&keyword=W7&jtlx=1")), "jtmc").contains("先进集体（改）W7"));
        // This member belongs to union w7x rather than 72, the union the union group was added
        // under.
        AppClient m = Forms.member("w7m", "会员", "w7x");
        for (String action : List.of("doEdit", "tj", "doDel")) {
            assertEquals(1, m.call(U + action, "id=" + union.get("id") + "&jtmc=" + enc("改名W7")).getInt("code"));
        }
        // The list still equals the map read before the three refused calls, so none of them
        // changed the row.
        assertEquals(List.of(union), list(c.ok(U + "pageData", page + "2")));
        c.ok(U + "doDel", "id=" + union.get("id"));
        assertEquals(0, list(c.ok(U + "pageData", page + "2")).size());
    }
}
