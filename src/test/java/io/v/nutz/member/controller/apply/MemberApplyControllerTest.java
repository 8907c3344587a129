/*
 * Walks a signed-in user through the member application: apply with a signature, edit the profile,
 * and export the application as a Word document. A union, a unit and a self-check task are seeded
 * first. unionInfo is read between the steps: before applying it carries apply=true, and
 * afterwards it carries the record at state 10 and no apply flag.
 */
package io.v.nutz.member.controller.apply;

import static io.v.nutz.proposal.controller.basics.ProposalConfigControllerTest.query;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.AppClient;
import io.v.nutz.syr.controller.cxtj.SyrGoodktControllerTest;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MemberApplyControllerTest {

    static final String P = "/platform/member/apply/submit/";

    /** A 1x1 PNG, as the signature pad sends it. */
    static final String SIGN = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";

    @Test
    void applyEditAndExportTheForm() throws Exception {
        // Deleting sysadmin's earlier applications means the run starts with none, which the
        // apply=true check needs; the user is placed in unit man1 of union mau1 with member = 0.
        AppClient.sql("DELETE FROM member_apply_record WHERE userId = 'sysadmin'",
                "REPLACE INTO sys_union (id, unionname, unioncode, telephone) VALUES ('mau1', '机关分工会', 'M1', '0571-1')",
                "REPLACE INTO sys_unit (id, name, unitcode, unionid) VALUES ('man1', '校办', 'man1', 'mau1')",
                "UPDATE sys_user SET unitid = 'man1', unionid = 'mau1', member = 0, jobTitle = '讲师' WHERE id = 'sysadmin'",
                "REPLACE INTO member_check_self_task (id, taskId, userId, isFinish) VALUES ('mct1', 'mt1', 'sysadmin', 0)");
        AppClient.start();
        AppClient c = new AppClient();
        c.signIn("sysadmin");
        assertEquals(true, ((Map<?, ?>) c.ok(P + "unionInfo", "")).get("apply"));
        assertTrue(c.get("/platform/member/apply/submit").body().contains(P + "unionInfo"));

        // The signature data URL holds characters such as : ; , / + and =, so it is URL-encoded to
        // survive the form body.
        c.ok(P + "doApply", "memberStates=1&applyFunMember=true&sign=" + URLEncoder.encode(SIGN, StandardCharsets.UTF_8));
        Map<?, ?> info = (Map<?, ?>) c.ok(P + "unionInfo", "");
        assertEquals("机关分工会", info.get("unionname"));
        // A new application is recorded at state 10.
        assertEquals(10, ((Map<?, ?>) info.get("record")).get("stateId"));
        assertEquals(null, info.get("apply"));
        // The record takes the union mau1 that was set on sysadmin above.
        assertEquals("mau1", query("SELECT unionId FROM member_apply_record WHERE userId = 'sysadmin'"));

        // Sending taskId=mt1 with the edit marks the user's self-check task mct1 as finished, as
        // the next check shows; the vita is HTML and is encoded like the signature.
        c.ok(P + "doEdit", "id=sysadmin&mobile=13800000001&vita=" + URLEncoder.encode("<p>2001年参加工作</p>", StandardCharsets.UTF_8) + "&taskId=mt1");
        assertEquals("1", query("SELECT isFinish FROM member_check_self_task WHERE id = 'mct1'"));
        assertEquals("13800000001", ((Map<?, ?>) c.ok(P + "unionInfo", "")).get("mobile"));

        // The exported form's text must hold the user's name, the edited mobile and vita, and the
        // school name.
        String form = SyrGoodktControllerTest.docx(c, P + "exportApply");
        assertTrue(form.contains("系统管理员") && form.contains("13800000001") && form.contains("2001年参加工作") && form.contains("示例大学"), form);
    }
}
