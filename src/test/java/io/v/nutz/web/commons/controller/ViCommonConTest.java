/*
 * Seeds a union, a unit, a three-row dictionary, a campus and a proposal type straight into the
 * database, all keyed by one uid, then checks that the vi common lookups return them. Calls whose
 * content is not asserted are run only to show that they succeed. The second test checks that
 * getClubsByRole gives the admin every club, and that a user holding role_A06 gets an empty
 * unionUnits list.
 */
package io.v.nutz.web.commons.controller;

import static io.v.nutz.SysData.js;
import static io.v.nutz.SysData.uid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.AppClient;
import io.v.nutz.Forms;
import io.v.nutz.SysData;

import org.junit.jupiter.api.Test;

class ViCommonConTest {

    static final String V = "/platform/vi/common/";

    @Test
    void lookupsAnswerFromWhatTheSystemHolds() throws Exception {
        AppClient c = AppClient.admin();
        String id = uid(), union = "u" + id, unit = "n" + id;
        // The dictionary has parent p, an enabled child c at location 1 and a disabled child d at
        // location 2. The exact JSON expected from dictOptions shows only c comes back.
        AppClient.sql("INSERT INTO sys_union (id, unionname, unioncode) VALUES ('" + union + "', '查工会', '" + id + "')",
                "INSERT INTO sys_unit (id, name, unitcode, parentId, unitlevel, unionid) VALUES ('" + unit + "', '查院', '" + unit + "', '0', 2, '" + union + "')",
                "INSERT INTO sys_dict (id, parentId, name, code, location, disabled) VALUES ('p" + id + "', '', '父', 'p" + id + "', 1, 0), ('c" + id + "', 'p" + id + "', '子', 'c" + id + "', 1, 0), ('d" + id + "', 'p" + id + "', '停', 'd" + id + "', 2, 1)",
                "INSERT INTO sys_dq (dq_id, dq_name) VALUES ('" + id + "', '校区" + id + "')",
                "INSERT INTO ta_type (id, name, location) VALUES ('" + id + "', '类" + id + "', 1)");
        String user = SysData.user("v" + id, unit, union, "男", "在职");

        // enumOptions lists an enum's constants as name and value pairs, and NOT_BETWEEN's value
        // contains a space.
        assertTrue(js(c.ok(V + "enumOptions", "enumName=ConditionalOperational")).contains("{\"name\":\"NOT_BETWEEN\",\"value\":\"NOT BETWEEN\""));
        // An unknown enum name gives an empty list, not an error.
        assertEquals("[]", js(c.ok(V + "enumOptions", "enumName=none")));
        assertEquals("[{\"id\":\"c" + id + "\",\"parentId\":\"p" + id + "\",\"name\":\"子\",\"code\":\"c" + id + "\",\"location\":1,\"disabled\":false}]",
                js(c.ok(V + "dictOptions", "code=p" + id)));
        assertTrue(js(c.ok(V + "dictState", "code=p" + id)).contains("父"));
        assertTrue(js(c.ok(V + "queryUserByIds", "ids=" + user)).contains(user));
        assertTrue(js(c.ok(V + "queryUserById", "id=" + user)).contains("查工会"));
        assertTrue(js(c.ok(V + "searchUser", "query=" + user + "&unionid=" + union)).contains("查院"));
        assertTrue(js(c.ok(V + "units", "unionId=" + union)).contains(unit));
        assertTrue(js(c.ok(V + "unions", "")).contains(union));
        assertTrue(js(c.ok(V + "unionList", "unionId=" + union)).contains(union));
        assertTrue(js(c.ok(V + "getCampus", "")).contains("校区" + id));
        assertTrue(js(c.ok(V + "getTaType", "")).contains("类" + id));
        assertTrue(js(c.ok(V + "getActivityUnions", "")).contains(union));
        // Parameters ride in the call name's query string, and the form body stays empty.
        for (String call : new String[]{"getSystemNameByDict", "getJcByDict", "getFileTypeByDict", "getJcgbJsByDict", "getSpyJsByDict", "welfareUnits",
                "unitsByWelfareUnit", "getDbt?jdhId=" + id, "clubs", "getClubsByRole", "getClubTypeByDict", "unionUnits", "getGdh?open=true", "getActivityUnits?unionId=" + union}) {
            c.ok(V + call, "");
        }
    }

    @Test
    void everyClubForTheAdministratorNoUnionUnitsForAnA06() throws Exception {
        String id = uid(), a06 = "a" + id;
        // The role row for a06 is written before the member signs in.
        AppClient.sql("INSERT INTO sys_club (id, name, code, isjs) VALUES ('x" + id + "', '甲', 'x" + id + "', 0), ('y" + id + "', '乙', 'y" + id + "', 0)",
                "INSERT INTO sys_user_role (userId, roleId) VALUES ('" + a06 + "', 'role_A06')");
        String clubs = js(AppClient.admin().ok(V + "getClubsByRole", ""));
        assertTrue(clubs.contains("x" + id) && clubs.contains("y" + id), clubs);
        AppClient user = Forms.member(a06, "管" + id, a06);
        // The unit with id a06 is set to level 2, and with that unionUnits is expected to answer
        // this user with an empty list.
        AppClient.sql("UPDATE sys_unit SET unitlevel = 2 WHERE id = '" + a06 + "'");
        assertEquals("[]", js(user.ok(V + "unionUnits", "")));
    }
}
