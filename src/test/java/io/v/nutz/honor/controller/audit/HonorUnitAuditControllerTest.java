package io.v.nutz.honor.controller.audit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.AppClient;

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
        String at = "/platform/honor/" + level + "/audit/";
        assertTrue(c.get(at).body().contains(at + "pageData"));
        List<Object> ids = ((List<?>) ((Map<?, ?>) c.ok(at + "pageData", "isAudit=false&honorType=hbt1&pageSize=100")).get("list"))
                .stream().map(r -> ((Map<?, ?>) r).get("id")).collect(Collectors.toList());
        assertTrue(ids.contains(p + "1") && ids.contains(p + "2"), ids.toString());
        c.ok(at + "doReview", "id=" + p + "1&pass=true&auditOpinion=同意");
        c.ok(at + "doReview", "id=" + p + "2&pass=false&auditOpinion=材料不全");
        try (ResultSet rs = AppClient.db().createStatement().executeQuery("SELECT ha.stateId, a.auditOpinion, a.auditor FROM honor_apply ha"
                + " JOIN audit a ON a.id = ha." + level + "AuditId WHERE ha.id LIKE '" + p + "_' ORDER BY ha.id")) {
            rs.next();
            assertEquals(passed, rs.getInt(1));
            assertEquals("同意", rs.getString(2));
            assertEquals("sysadmin", rs.getString(3));
            rs.next();
            assertEquals(refused, rs.getInt(1));
        }
        Map<?, ?> done = (Map<?, ?>) c.ok(at + "pageData", "isAudit=true&honorType=hbt1&pageSize=100");
        assertTrue(done.toString().contains(p + "1"), done.toString());
    }

    @Test
    void theUnitPassesOnToTheUnion() throws Exception {
        review("unit", "hau", 1500, 1600, 1550);
    }
}
