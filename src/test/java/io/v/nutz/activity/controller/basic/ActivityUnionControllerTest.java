/*
 * Covers the activity union pages. As the fixture's administrator, the first test builds a union,
 * attaches a unit and a leader to it, renames and enables it, reads it back through the page and
 * unit list, adds and removes a unit leader role, and then deletes the union. The second test
 * shows that a plain member's role changes are refused and that his union tree is not the
 * administrator's. The third sends search and sort names containing a space. rows, which the other
 * controller tests also call, turns a page reply into NutMaps.
 */
package io.v.nutz.activity.controller.basic;

import static io.v.nutz.SysData.one;
import static io.v.nutz.activity.ActivityFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import io.v.nutz.AppClient;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.nutz.lang.util.NutMap;

class ActivityUnionControllerTest {

    static final String U = "/platform/activity/basic/union/";

    @Test
    void unionsTheirUnitsAndLeaders() throws Exception {
        AppClient c = client();
        String b = "b" + RUN, unit = "t" + RUN;
        c.ok(U + "doAddUnion", form("id", b, "unionname", "二学会", "unioncode", b));
        c.ok("/platform/activity/basic/unit/doAdd", form("id", unit, "name", "二单位", "unitcode", unit, "unitlevel", 2));
        // Unit ids and user ids are sent as JSON array strings inside the form.
        c.ok(U + "doEditZcdw", form("unionid", b, "unitids", "[\"" + unit + "\"]"));
        c.ok(U + "doEditFzr", form("unionid", b, "userids", "[\"sysadmin\"]"));
        c.ok(U + "doEditUnion", form("id", b, "unionname", "二学会改", "unioncode", b, "source", "activity"));
        c.ok(U + "isEnableChange", form("id", b, "isEnable", true));
        // Searches on the column gh.id with the union's id, so the row read is the one made here.
        NutMap row = rows(c.ok(U + "unionPageData", form("pageNumber", 1, "pageSize", 100, "searchName", "gh.id", "searchKeyword", b))).get(0);
        assertEquals("二学会改", row.get("unionname"));
        // unitnum counts the single unit attached by doEditZcdw.
        assertEquals(1, row.getInt("unitnum"));
        assertTrue(row.getString("fzr").contains("sysadmin"));
        assertTrue(row.getBoolean("isEnable"));
        assertEquals(unit, ((NutMap) ((List<?>) c.ok(U + "getUnitsByUnion", "unionid=" + b)).get(0)).get("id"));

        // a unit leader (role of the fixture's union, through the person's unit) comes and goes
        String role = "dd35baa967f84bcca823ec7e72be2ec8", spy = U + "spyPageData?pageNumber=1&pageSize=10&unionid=" + ACT_UNION + "&qxid=" + role;
        c.ok(U + "doAddSpy", form("userids", "sysadmin", "roleids", role));
        // The saved role row takes its union from the user's unit, which is the fixture's union,
        // and not from any field sent in the form.
        assertEquals(ACT_UNION, one("SELECT unionid FROM sys_user_role WHERE userId = 'sysadmin' AND roleId = '" + role + "'"));
        // The same spy page lists one leader before delSpy and none after it.
        assertEquals(1, rows(c.ok(spy, "")).size());
        c.ok(U + "delSpy", form("userid", "sysadmin", "roleid", role));
        assertEquals(0, rows(c.ok(spy, "")).size());

        c.ok(U + "doDeleteUnion", form("id", b, "flag", true));
        assertNull(one("SELECT id FROM activity_basic_union WHERE id = '" + b + "'"));
        // With flag true, the union row is deleted and its unit's unionid is emptied, not left
        // pointing at the deleted union.
        assertEquals("", one("SELECT unionid FROM activity_basic_unit WHERE id = '" + unit + "'"));
    }

    @Test
    void aPlainMemberChangesNoRolesAndGetsNoAdminTree() throws Exception {
        AppClient m = member();
        String me = "m" + RUN;
        // Another user's role row, so it can be shown that the member's delSpy leaves it in place.
        AppClient.sql("INSERT INTO sys_user_role (userId, roleId) VALUES ('x" + RUN + "', 'role_A06')");
        for (String[] call : new String[][] {{"changeSchoolUnionRole", form("roleCode", "sysadmin", "userId", me, "type", 1)},
                {"doAddSpy", form("userids", me, "roleids", "role_A06")}, {"doEditFzr", form("unionid", "mu" + RUN, "userids", "[\"" + me + "\"]")},
                {"delSpy", form("userid", "x" + RUN, "roleid", "role_A06")}}) {
            assertEquals("/platform/home/500", m.post(U + call[0], call[1]).uri().getPath(), call[0]);
        }
        // Neither the role change nor doAddSpy gave the member a role.
        assertNull(one("SELECT roleId FROM sys_user_role WHERE userId = '" + me + "'"));
        assertEquals("role_A06", one("SELECT roleId FROM sys_user_role WHERE userId = 'x" + RUN + "'"));

        NutMap tree = (NutMap) m.call(U + "unionTree", "").get("data");
        // The member's tree is not the admin view and holds one child, his own union.
        assertEquals(false, tree.get("sysadmin"));
        assertEquals(1, ((List<?>) tree.get("childrens")).size());
    }

    @Test
    void searchAndSortTakeOnlyColumnNames() throws Exception {
        AppClient c = client();
        // %1$s puts the same value in searchName and pageOrderName. "gh+id" decodes to "gh id",
        // which the page ignores, so the "none" keyword filters nothing and rows still come back.
        // The three calls that follow only need to succeed.
        String odd = "pageNumber=1&pageSize=10&searchKeyword=none&pageOrderBy=desc&searchName=%1$s&pageOrderName=%1$s&unionid=" + ACT_UNION;
        assertFalse(rows(c.ok(U + "unionPageData", odd.formatted("gh+id"))).isEmpty()); // a name with a space: no filter, no order
        c.ok(U + "schoolUnionRoles", odd.formatted("u+id"));
        c.ok(U + "hyPageData", odd.formatted("u+id"));
        c.ok(U + "spyPageData", odd.formatted("u+id"));
    }

    @SuppressWarnings("unchecked")
    static List<NutMap> rows(Object page) {
        return ((List<?>) ((NutMap) page).get("list")).stream().map(r -> NutMap.WRAP((java.util.Map<String, Object>) r)).toList();
    }
}
