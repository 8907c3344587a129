/*
 * Checks one level of the honour application audit end to end, shared by the unit, union and party
 * tests through its two static scenarios. review seeds a union, unit, applicant and reviewer, then
 * drives pass, refuse, return and roll back through the level's endpoints and checks the stored
 * states, the messages recorded by the message stub and the audit log. refused checks that a plain
 * member is turned away from every changing action. The caller supplies each level's state numbers
 * and reviewer role id, so one body covers all three levels.
 */
package io.v.nutz.evaluate.controller;

import static io.v.nutz.proposal.controller.basics.ProposalConfigControllerTest.query;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.AppClient;
import io.v.nutz.Forms;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class EvaluateUnitAuditControllerTest {

    /**
     * Three applications (prefix p) of 张老师 waiting at a level: the first is passed (the level's reviewers,
     * role reviewerRole, are told), the second refused and the third returned (张老师 is told), then the pass is rolled back.
     */
    static void review(String level, String p, int waiting, int passed, int refused, String reviewerRole) throws Exception {
        // The reviewer's roles are deleted before the INSERT so reruns don't duplicate them, and
        // old return logs of the third application are removed so the later count starts at zero.
        // sysadmin is moved into the seeded unit and union.
        AppClient.sql("REPLACE INTO sys_union (id, unionname, unioncode) VALUES ('evg1', '外语学院分工会', 'E1')",
                "REPLACE INTO sys_unit (id, name, unitcode, unionid) VALUES ('evn1', '外语学院', 'evn1', 'evg1')",
                "REPLACE INTO sys_user (id, loginname, username, unitid, unionid, disabled) VALUES ('evu1', 'evu1', '张老师', 'evn1', 'evg1', 0),"
                        + " ('evr" + p + "', 'evr" + p + "', '王审核', 'evn1', 'evg1', 0)",
                "DELETE FROM sys_log WHERE tag = '退回' AND param LIKE '%" + p + "3%'",
                "UPDATE sys_user SET unitid = 'evn1', unionid = 'evg1' WHERE id = 'sysadmin'",
                "DELETE FROM sys_user_role WHERE userId = 'evr" + p + "'",
                "INSERT INTO sys_user_role (userId, roleId, unionid) VALUES ('evr" + p + "', '" + reviewerRole + "', 'evg1')",
                "REPLACE INTO evaluate (id, name) VALUES ('ev1', '优秀教师')",
                "REPLACE INTO evaluate_apply (id, evaluateId, honorTypeId, userId, unitId, unionId, applyTime, stateId) VALUES"
                        + " ('" + p + "1', 'ev1', 'eht1', 'evu1', 'evn1', 'evg1', NOW(), " + waiting + "),"
                        + " ('" + p + "2', 'ev1', 'eht1', 'evu1', 'evn1', 'evg1', NOW(), " + waiting + "),"
                        + " ('" + p + "3', 'ev1', 'eht1', 'evu1', 'evn1', 'evg1', NOW(), " + waiting + ")");
        AppClient.start();
        AppClient c = new AppClient();
        c.signIn("sysadmin");
        String at = "/platform/evaluate/audit/" + level + "/";
        // The level's page must embed its own pageData URL.
        assertTrue(c.get(at).body().contains(at + "pageData"));
        // isAudit=false lists the waiting applications of the honour type, joined with the unit
        // name.
        String list = c.ok(at + "pageData", "isAudit=false&honorType=eht1&evaluateId=ev1&pageSize=100").toString();
        assertTrue(list.contains(p + "1") && list.contains(p + "3") && list.contains("外语学院"), list);
        // no honour type chosen lists every type; a plain column searches, a name that is no column is left out
        assertTrue(c.ok(at + "pageData", "isAudit=false&evaluateId=ev1&pageSize=100&searchName=us.userName&searchKeyword=张").toString().contains(p + "1"));
        // Because the broken name is ignored, the keyword 李 filters nothing, and 张老师's application
        // still shows.
        assertTrue(c.ok(at + "pageData", "isAudit=false&evaluateId=ev1&pageSize=100&searchName=us.userName)&searchKeyword=李").toString().contains(p + "1"));

        c.ok(at + "doReview", "id=" + p + "1&pass=true&auditOpinion=同意");
        // Passing moves the application from the waiting state to the level's passed state, such
        // as 1500 to 1600 for the unit.
        assertEquals(passed + "", query("SELECT stateId FROM evaluate_apply WHERE id = '" + p + "1'"));
        // The message text is the applicant's name followed by 老师 and the date phrase.
        assertTrue(Messages.to("evr" + p).contains("张老师老师于"), Messages.to("evr" + p));
        c.ok(at + "doReview", "id=" + p + "2&pass=false&auditOpinion=不符合条件");
        assertEquals(refused + "", query("SELECT stateId FROM evaluate_apply WHERE id = '" + p + "2'"));
        assertTrue(Messages.to("evu1").contains("被驳回"));
        c.ok(at + "returnBack", "id=" + p + "3&userId=evu1&auditOpinion=请补充材料");
        // A return always sends the application to 1400, whatever level it waited at.
        assertEquals("1400", query("SELECT stateId FROM evaluate_apply WHERE id = '" + p + "3'"));
        assertTrue(Messages.to("evu1").contains("被退回"));
        String logged = null; // the log row is written asynchronously
        // Polls up to 50 times, 100 ms apart, so about five seconds, until exactly one return log
        // row exists.
        for (int i = 0; i < 50 && !"1".equals(logged = query("SELECT COUNT(1) FROM sys_log WHERE tag = '退回' AND param LIKE '%" + p + "3%'")); i++) {
            Thread.sleep(100);
        }
        assertEquals("1", logged);

        // The audit id is read before the roll back, which removes that audit row, as the next
        // checks show.
        String audit = query("SELECT " + level + "AuditId FROM evaluate_apply WHERE id = '" + p + "1'");
        c.ok(at + "rollBack", "id=" + p + "1&type=true");
        // Rolling back returns the passed application to the level's waiting state.
        assertEquals(waiting + "", query("SELECT stateId FROM evaluate_apply WHERE id = '" + p + "1'"));
        assertEquals(null, query("SELECT id FROM audit WHERE id = '" + audit + "'"));
        // The audited list keeps the refused application but no longer shows the rolled back one.
        List<Object> done = ((List<?>) ((Map<?, ?>) c.ok(at + "pageData", "isAudit=true&honorType=eht1&evaluateId=ev1&pageSize=100")).get("list"))
                .stream().map(r -> ((Map<?, ?>) r).get("id")).collect(Collectors.toList());
        assertTrue(done.contains(p + "2") && !done.contains(p + "1"), done.toString());
    }

    /** A member without the level's permission may not review, return or roll back an application waiting there, which stays as it was. */
    static void refused(String level, String id, int waiting) throws Exception {
        // Seeds one application at the level's waiting state for the member to try to act on.
        AppClient.sql("REPLACE INTO evaluate_apply (id, evaluateId, honorTypeId, userId, unitId, unionId, applyTime, stateId) VALUES ('"
                + id + "', 'ev1', 'eht1', 'evu1', 'evn1', 'evg1', NOW(), " + waiting + ")");
        AppClient m = Forms.member("em" + id, "会员", "emu");
        for (String action : List.of("doReview?pass=true", "returnBack?userId=evu1", "rollBack?type=true")) {
            // Each action is refused, so the response's final path is the error page and not a
            // result.
            assertEquals("/platform/home/500", m.post("/platform/evaluate/audit/" + level + "/" + action, "id=" + id).uri().getPath());
        }
        // The stored state is unchanged after all three attempts.
        assertEquals(waiting + "", query("SELECT stateId FROM evaluate_apply WHERE id = '" + id + "'"));
    }

    @Test
    void theUnitReviewsReturnsAndRollsBack() throws Exception {
        // Unit level: waiting 1500, passed 1600, refused 1550, with the unit reviewer role.
        review("unit", "evn", 1500, 1600, 1550, "5d342e614e9a48288d50154bcdcc75d3");
    }

    @Test
    void aMemberMayNotReview() throws Exception {
        refused("unit", "evn9", 1500);
    }
}
