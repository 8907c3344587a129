/*
 * Drives the union management endpoints as the admin: two unions are added and one renamed, a unit
 * is attached, a leader set, the member and union pages read, the Excel export parsed, and the
 * delete checked across the tables it clears. A second test has a plain member try two
 * role-granting actions and checks both end on the error page with no role row written. It then
 * feeds the list endpoints search and sort names that are no columns, and checks that a malformed
 * unit list leaves the unit's union as it was. Results are read back with one(...) SQL queries.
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

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;
import org.nutz.json.Json;

class SysUnionMangeConTest {

    /**
     * Base path of the union controller; the action name is appended to it.
     */
    static final String M = "/platform/sys/union/mange/";

    @Test
    void unionsAddEditUnitsLeadersMembersExportDelete() throws Exception {
        AppClient c = AppClient.admin();
        String code = uid(), unit = uid();
        c.ok(M + "doAddUnion", "unionname=甲工会" + code + "&unioncode=A" + code);
        c.ok(M + "doAddUnion", "unionname=乙工会" + code + "&unioncode=B" + code);
        // The new ids are looked up by the codes posted just before.
        String a = one("select id from sys_union where unioncode = 'A" + code + "'"), b = one("select id from sys_union where unioncode = 'B" + code + "'");
        c.ok(M + "doEditUnion", "id=" + b + "&unionname=丙工会" + code + "&unioncode=B" + code);
        assertEquals("丙工会" + code, one("select unionname from sys_union where id = '" + b + "'"));

        c.ok("/platform/sys/unit/doAdd", "unitcode=" + unit + "&name=甲院&parentId=0&unitlevel=2");
        // The rename bypasses the app, so the new name in proposal_undertake can only come from
        // what doEditZcdw publishes.
        AppClient.sql("UPDATE sys_unit SET name = '甲学院' WHERE id = '" + unit + "'");
        // unitids goes as a JSON array string; the second test shows a bare id being refused.
        c.ok(M + "doEditZcdw", "unionid=" + a + "&unitids=" + Json.toJson(new String[]{unit}));
        // the change of the unit's union was published to the listeners (here the proposal one)
        assertEquals("甲学院", one("select unitName from proposal_undertake where unitCode = '" + unit + "'"));
        assertTrue(js(c.ok(M + "getUnitsByUnion", "unionid=" + a)).contains(unit));
        String u1 = SysData.user("m" + code, unit, a, "男", "在职");
        c.ok(M + "doEditFzr", "unionid=" + a + "&userids=" + Json.toJson(new String[]{u1}));
        // The leader must be the first entry of the value array in the data field.
        assertTrue(js(c.call(M + "getUserAndFzr", "id=" + a).get("data")).contains("\"value\":[{\"id\":\"" + u1));
        assertTrue(js(c.ok(M + "hyPageData", "unionid=" + a + "&pageNumber=1&pageSize=10")).contains(u1));
        // The union list shows the leader as the text 用户 followed by the user id, the same form
        // the export rows are checked for.
        assertTrue(js(c.ok(M + "unionPageData", "pageNumber=1&pageSize=100&searchName=unioncode&searchKeyword=" + code)).contains("用户" + u1));

        // The export is fetched with the raw HttpClient as bytes, since the body is a workbook and
        // not text.
        byte[] xls = c.http.send(HttpRequest.newBuilder(URI.create(AppClient.APP + M + "doExport")).build(), HttpResponse.BodyHandlers.ofByteArray()).body();
        Sheet sheet = WorkbookFactory.create(new ByteArrayInputStream(xls)).getSheetAt(0);
        String rows = "";
        // Column 0 (union name) and column 3 (leader) of each row are joined as name|leader; a
        // header row only adds an entry the contains checks ignore.
        for (int i = 0; i <= sheet.getLastRowNum(); i++) {
            rows += sheet.getRow(i).getCell(0) + "|" + sheet.getRow(i).getCell(3) + ";";
        }
        assertTrue(rows.contains("甲工会" + code + "|用户" + u1) && rows.contains("丙工会" + code), rows);

        // Deleting union a must remove its activity_basic_union copy, set the unit's unionid to an
        // empty string rather than null, and drop the role rows tied to it.
        c.ok(M + "doDeleteUnion", "id=" + a);
        assertNull(one("select id from sys_union where id = '" + a + "'"));
        assertNull(one("select id from activity_basic_union where id = '" + a + "'"));
        assertEquals("", one("select unionid from sys_unit where id = '" + unit + "'"));
        assertNull(one("select userId from sys_user_role where unionid = '" + a + "'"));
    }

    @Test
    void membersGrantNoRolesListsTakeOnlyColumnNamesAndAFailedUnitChangeChangesNothing() throws Exception {
        AppClient c = AppClient.admin();
        String id = uid(), unit = uid(), union = "z" + id;
        AppClient m = Forms.member("q" + id, "请" + id, "q" + id);
        // Both role-granting calls are made by a plain member over GET and must end on the error
        // page.
        assertEquals("/platform/home/500", m.get(M + "changeSchoolUnionRole?roleCode=A06&type=1&userId=q" + id).uri().getPath());
        assertEquals("/platform/home/500", m.get(M + "doAddSpy?userids=q" + id + "&roleids=role_sysadmin").uri().getPath());
        // No role row for the member may exist afterwards, so neither request wrote a role.
        assertNull(one("select roleId from sys_user_role where userId = 'q" + id + "'"));

        // a search or sort name that is no column is left out: the lists come unfiltered
        String odd = "&searchKeyword=x&searchName=user%20name&pageOrderName=user%20name&pageOrderBy=asc&pageNumber=1&pageSize=10";
        // user%20name decodes to "user name", which holds a space and is no column, so the member
        // still shows up in the unfiltered list.
        assertTrue(js(c.ok(M + "hyPageData", "unionid=q" + id + odd)).contains("请" + id));
        // A dotted name like u.username is taken as a column and filters by the id that is part of
        // the member's name.
        assertTrue(js(c.ok(M + "hyPageData", "unionid=q" + id + "&searchName=u.username&searchKeyword=" + id + "&pageNumber=1&pageSize=10")).contains("请" + id));
        c.ok(M + "spyPageData", "unionid=q" + id + odd);
        // substring(1) drops the leading & so the query string begins with a parameter.
        c.ok(M + "unionPageData", odd.substring(1));
        c.ok(M + "schoolUnionRoles", odd.substring(1));

        AppClient.sql("INSERT INTO sys_union (id, unionname, unioncode) VALUES ('" + union + "', '改工会', '" + union + "')");
        c.ok("/platform/sys/unit/doAdd", "unitcode=" + unit + "&name=改院&parentId=0&unitlevel=2");
        // The union is first set with a proper JSON array.
        c.ok(M + "doEditZcdw", "unionid=" + union + "&unitids=" + Json.toJson(new String[]{unit}));
        // The second call sends a bare id and expects code 1; the next check shows the unit still
        // points at the union.
        assertEquals(1, c.call(M + "doEditZcdw", "unionid=" + union + "&unitids=" + unit).getInt("code"));
        assertEquals(union, one("select unionid from sys_unit where id = '" + unit + "'"));
    }
}
