/*
 * Holds the review and refusal steps that the unit-level and union-level audit tests share, plus
 * the unit-level cases. review seeds a union, a unit, an honour type and level, and two
 * applications at the level's waiting state. As the admin it then lists and searches them, passes
 * one and refuses the other, and reads the stored states and audit row back from the database.
 * refused checks that a plain member's review ends on the error page and leaves the state
 * unchanged.
 */
package io.v.nutz.honor.controller.audit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.AppClient;
import io.v.nutz.Forms;
import io.v.nutz.SysData;

import java.sql.ResultSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class HonorUnitAuditControllerTest {

    /** Two applications (prefix p) of one honour type waiting at a level's state; reviews one as passed and one as refused. */
    static void review(String level, String p, int waiting, int passed, int refused) throws Exception {
        AppClient.sql("REPLACE INTO sys_union (id, unionname, unioncode) VALUES ('hou1', '计算机学院分工会', 'H1')",
                "REPLACE INTO sys_unit (id, name, unitcode, unionid) VALUES ('hon1', '计算机学院', 'hon1', 'hou1')",
                "REPLACE INTO honor_basic_settings (id, name) VALUES ('hbt1', '先进个人'), ('hbl1', '校级')",
                "REPLACE INTO honor_apply (id, userId, userName, unitName, honorType, honorLevel, applyTime, stateId) VALUES"
                        + " ('" + p + "1', 'sysadmin', '张老师', '计算机学院', 'hbt1', 'hbl1', NOW(), " + waiting + "),"
                        + " ('" + p + "2', 'sysadmin', '李老师', '计算机学院', 'hbt1', 'hbl1', NOW(), " + waiting + ")");
        AppClient c = AppClient.admin();
        // Every endpoint sits under this prefix, e.g. /platform/honor/unit/audit/ for level unit.
        String at = "/platform/honor/" + level + "/audit/";
        // The page must reference its pageData endpoint, which shows the view is wired to the list
        // call.
        assertTrue(c.get(at).body().contains(at + "pageData"));
        // pageData answers a map whose list entry holds row maps, and only their id values are
        // kept; pageSize=100 leaves room for both seeded rows on one page.
        List<Object> ids = ((List<?>) ((Map<?, ?>) c.ok(at + "pageData", "isAudit=false&honorType=hbt1&pageSize=100")).get("list"))
                .stream().map(r -> ((Map<?, ?>) r).get("id")).collect(Collectors.toList());
        assertTrue(ids.contains(p + "1") && ids.contains(p + "2"), ids.toString());
        // no review filter and no honour type list them all; a plain column searches, a name that is no column is left out
        String all = c.ok(at + "pageData", "pageSize=100&searchName=ha.userName)&searchKeyword=张").toString();
        assertTrue(all.contains(p + "1") && all.contains(p + "2"), all);
        String li = c.ok(at + "pageData", "isAudit=false&pageSize=100&searchName=ha.userName&searchKeyword=李").toString();
        assertTrue(li.contains(p + "2") && !li.contains(p + "1"), li);
        // The first application is passed with an opinion and the second refused, in the order the
        // query below reads them back.
        c.ok(at + "doReview", "id=" + p + "1&pass=true&auditOpinion=同意");
        c.ok(at + "doReview", "id=" + p + "2&pass=false&auditOpinion=材料不全");
        // The audit row is found through the column named level plus AuditId, e.g. unitAuditId, so
        // the JOIN keeps only reviewed applications; the underscore matches one character after
        // the prefix, and ORDER BY puts the passed one first.
        try (ResultSet rs = AppClient.db().createStatement().executeQuery("SELECT ha.stateId, a.auditOpinion, a.auditor FROM honor_apply ha"
                + " JOIN audit a ON a.id = ha." + level + "AuditId WHERE ha.id LIKE '" + p + "_' ORDER BY ha.id")) {
            rs.next();
            assertEquals(passed, rs.getInt(1));
            assertEquals("同意", rs.getString(2));
            assertEquals("sysadmin", rs.getString(3));
            rs.next();
            assertEquals(refused, rs.getInt(1));
        }
        // isAudit=true lists the applications already reviewed, which must now include the passed
        // one.
        Map<?, ?> done = (Map<?, ?>) c.ok(at + "pageData", "isAudit=true&honorType=hbt1&pageSize=100");
        assertTrue(done.toString().contains(p + "1"), done.toString());
    }

    /** A member without the level's permission is refused the review of an application waiting there, which stays as it was. */
    static void refused(String level, String id, int waiting) throws Exception {
        // The waiting row is written without level or time, because only its state matters to this
        // check.
        AppClient.sql("REPLACE INTO honor_apply (id, userId, userName, unitName, honorType, stateId) VALUES ('" + id + "', 'sysadmin', '王老师', '计算机学院', 'hbt1', " + waiting + ")");
        AppClient m = Forms.member("hm" + id, "会员", "hmu");
        // The refusal shows as the request ending at /platform/home/500, which is read from the
        // path of the response URI.
        assertEquals("/platform/home/500", m.post("/platform/honor/" + level + "/audit/doReview", "id=" + id + "&pass=true").uri().getPath());
        // SysData.one answers text, so the expected state is turned into a string before
        // comparing.
        assertEquals(waiting + "", SysData.one("SELECT stateId FROM honor_apply WHERE id = '" + id + "'"));
    }

    @Test
    void theUnitPassesOnToTheUnion() throws Exception {
        // A unit pass moves waiting state 1500 to 1600, the union's waiting state, and a refusal
        // moves it to 1550.
        review("unit", "hau", 1500, 1600, 1550);
    }

    @Test
    void aMemberMayNotReview() throws Exception {
        refused("unit", "hau9", 1500);
    }
}
