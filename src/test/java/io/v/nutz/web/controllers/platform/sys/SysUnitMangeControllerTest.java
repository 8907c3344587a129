/*
 * Covers unit management: adding units, a child unit and a duplicate code, the tree and page
 * listings, edits, setting unit leaders, and deletion, checking after writes that the
 * proposal_undertake and activity_basic_unit copies follow. A second test edits root unit 0,
 * imports units from unit_source through dataUpdate, and checks that the renamed and new units
 * reach the activity and proposal copies. A third checks that a member cannot run the import, that
 * setting a leader twice leaves one role row, and that a failed setting leaves roles held as they
 * were.
 */
package io.v.nutz.web.controllers.platform.sys;

import static io.v.nutz.SysData.one;
import static io.v.nutz.SysData.js;
import static io.v.nutz.SysData.uid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.AppClient;
import io.v.nutz.Forms;
import io.v.nutz.SysData;

import org.junit.jupiter.api.Test;

class SysUnitMangeControllerTest {

    static final String U = "/platform/sys/unit/";

    @Test
    void unitsAddEditLeadersDeleteAndReachTheListeners() throws Exception {
        AppClient c = AppClient.admin();
        String a = uid(), b = uid(), child = uid();
        // Units added through doAdd take their unitcode as id, which is why ids and codes are used
        // interchangeably in the queries below.
        c.ok(U + "doAdd", "unitcode=" + a + "&name=甲院&parentId=0&unitlevel=2");
        c.ok(U + "doAdd", "unitcode=" + b + "&name=乙院&parentId=0&unitlevel=2");
        c.ok(U + "doAdd", "unitcode=" + child + "&name=甲系&parentId=" + a + "&unitlevel=3");
        // The name differs from the first add, so the refusal rests on the repeated code alone.
        assertEquals("单位代码已存在", c.call(U + "doAdd", "unitcode=" + a + "&name=重复&parentId=0").getString("msg"));
        // the insert reached the proposal listener, through SysCommonDataChangeCenter
        assertEquals("甲院", one("select unitName from proposal_undertake where unitCode = '" + a + "'"));

        String tree = js(c.ok(U + "getUnitTreeData", ""));
        assertTrue(tree.contains(a) && tree.contains(child), tree);
        assertTrue(js(c.ok(U + "pageData", "parentId=" + a)).contains("甲系"));

        // The edit keeps unitcode equal to the unit's own code and must still pass the duplicate
        // check.
        c.ok(U + "doEdit", "id=" + a + "&unitcode=" + a + "&name=甲学院&parentId=0&unitlevel=2");
        assertEquals("甲学院", one("select unitName from proposal_undertake where unitCode = '" + a + "'"));
        // Moving b onto a's code is refused with the same message doAdd gives.
        assertEquals("单位代码已存在", c.call(U + "doEdit", "id=" + b + "&unitcode=" + a + "&name=乙院").getString("msg"));

        String leader = SysData.user("l" + a, a, "", "男", "在职");
        // The same type=2 is passed to findProposalPersonByUnitId to read the setting back.
        c.ok(U + "doSetProposalAdminUser", "userIds=" + leader + "&unitId=" + a + "&type=2");
        assertTrue(js(c.ok(U + "findPersonByUnitId", "unitId=" + a)).contains("单位负责人"));
        assertTrue(js(c.ok(U + "findProposalPersonByUnitId", "unitId=" + a + "&type=2")).contains(leader));

        c.ok(U + "doDelete", "id=" + a);
        // Deleting a removes its child too: one query over both ids must find neither.
        assertNull(one("select id from sys_unit where id in ('" + a + "', '" + child + "')"));
        assertNull(one("select id from proposal_undertake where unitCode = '" + a + "'"));
        // the delete of each unit, the child's too, reached the listeners
        assertNull(one("select id from activity_basic_unit where id in ('" + a + "', '" + child + "')"));
        // The child's proposal copy is looked up by id; since ids equal codes, this is the same
        // row unitCode would find.
        assertNull(one("select id from proposal_undertake where id = '" + child + "'"));
    }

    @Test
    void theSchoolAndImportedUnitsHaveTheirCopies() throws Exception {
        AppClient c = AppClient.admin();
        String known = uid(), fresh = uid();
        c.ok(U + "doAdd", "unitcode=" + known + "&name=旧名&parentId=0&unitlevel=2");
        String tree = js(c.ok("/platform/activity/basic/unit/getUnitTreeData", ""));
        // The activity tree begins with the root unit, id 0, and includes the new unit.
        assertTrue(tree.startsWith("[{\"id\":\"0\"") && tree.contains(known), tree);
        // Unit 0 is edited like any other unit, with an empty parentId and level 1.
        c.ok(U + "doEdit", "id=0&unitcode=0&name=学校&parentId=&unitlevel=1");

        // unit_source is emptied first so dataUpdate sees only two rows: the existing code with a
        // new name, and a code not yet known.
        AppClient.sql("DELETE FROM unit_source", "INSERT INTO unit_source (id, name, unitcode, parentId, unitlevel) VALUES ('" + known + "', '新名', '"
                + known + "', '0', 2), ('" + fresh + "', '新院', '" + fresh + "', '0', 2)");
        c.ok(U + "dataUpdate", "");
        // The source rows are removed again so they cannot feed a later dataUpdate.
        AppClient.sql("DELETE FROM unit_source");
        String units = js(c.ok("/platform/vi/common/getActivityUnits", ""));
        // The known unit is renamed in place and the fresh one added, each under its source name.
        assertTrue(units.contains("\"id\":\"" + known + "\",\"name\":\"新名\"") && units.contains("\"id\":\"" + fresh + "\",\"name\":\"新院\""), units);
        assertEquals("新院", one("select unitName from proposal_undertake where id = '" + fresh + "'"));
        // After the import the fresh unit behaves as an ordinary unit: editing it renames its
        // activity copy as well.
        c.ok(U + "doEdit", "id=" + fresh + "&unitcode=" + fresh + "&name=改院&parentId=0&unitlevel=2");
        assertEquals("改院", one("select name from activity_basic_unit where id = '" + fresh + "'"));
    }

    @Test
    void membersImportNoUnitsAndUnitAdminsAreSetAsAWhole() throws Exception {
        AppClient c = AppClient.admin();
        String a = uid(), src = uid();
        AppClient m = Forms.member("r" + a, "员" + a, "r" + a);
        AppClient.sql("INSERT INTO unit_source (id, name, unitcode, parentId, unitlevel) VALUES ('" + src + "', '源院', '" + src + "', '0', 2)");
        // A member's dataUpdate must end on the error page.
        assertEquals("/platform/home/500", m.get(U + "dataUpdate").uri().getPath());
        // The source row is removed before the check, and no unit with its id may have been
        // created.
        AppClient.sql("DELETE FROM unit_source WHERE id = '" + src + "'");
        assertNull(one("select id from sys_unit where id = '" + src + "'"));

        c.ok(U + "doAdd", "unitcode=" + a + "&name=设院&parentId=0&unitlevel=2");
        String admin = SysData.user("p" + a, a, "", "男", "在职");
        c.ok(U + "doSetProposalAdminUser", "userIds=" + admin + "&unitId=" + a + "&type=2");
        // Setting the same leader twice leaves one role row for the unit, so the setting replaces
        // rather than appends.
        c.ok(U + "doSetProposalAdminUser", "userIds=" + admin + "&unitId=" + a + "&type=2");
        assertEquals("1", one("select count(*) from sys_user_role where roleId = 'dd35baa967f84bcca823ec7e72be2ec8' and unitId = '" + a + "'"));
        // the unit has lost its proposal copy: the setting fails and the roles held stay
        AppClient.sql("DELETE FROM proposal_undertake WHERE unitCode = '" + a + "'",
                "INSERT INTO sys_user_role (userId, roleId, unitId) VALUES ('" + admin + "', '2b17b5d68c754914b4637dddb66ea4ed', '" + a + "')");
        // With the proposal copy deleted the call returns code 1, and the role row planted just
        // before must still be there.
        assertEquals(1, c.call(U + "doSetProposalAdminUser", "userIds=" + admin + "&unitId=" + a + "&type=2").getInt("code"));
        assertEquals("1", one("select count(*) from sys_user_role where roleId = '2b17b5d68c754914b4637dddb66ea4ed' and unitId = '" + a + "'"));
    }
}
