/*
 * Checks that adding or editing a system unit through the unit screen keeps a matching undertaking
 * unit, with the unit's id as its id and the unit's code and name copied into it.
 */
package io.v.nutz.proposal.listener;

import static io.v.nutz.proposal.controller.basics.ProposalConfigControllerTest.query;
import static org.junit.jupiter.api.Assertions.assertEquals;

import io.v.nutz.AppClient;

import org.junit.jupiter.api.Test;

class ProposalUnderTakeListenerTest {

    @Test
    void aNewOrRenamedUnitIsAnUndertakingUnit() throws Exception {
        // Rows from earlier runs are removed from the unit table and both dependent tables, so the
        // add starts fresh.
        AppClient.sql("DELETE FROM sys_unit WHERE id = 'PU01'", "DELETE FROM proposal_undertake WHERE id = 'PU01'",
                "DELETE FROM activity_basic_unit WHERE id = 'PU01'");
        AppClient c = AppClient.admin();
        // The unit is added with code PU01, and the later edits and queries all use PU01 as its
        // id.
        c.ok("/platform/sys/unit/doAdd", "unitcode=PU01&name=测试单位&parentId=0&unitlevel=2");
        assertEquals("PU01|测试单位", query("SELECT CONCAT(unitCode, '|', unitName) FROM proposal_undertake WHERE id = 'PU01'"));
        c.ok("/platform/sys/unit/doEdit", "id=PU01&unitcode=PU01&name=测试单位（更名）&parentId=0&unitlevel=2");
        // The rename is copied into the existing undertaking row.
        assertEquals("测试单位（更名）", query("SELECT unitName FROM proposal_undertake WHERE id = 'PU01'"));
        // a new code: the undertaking unit is still found (by the unit's id); a unit without one is edited all the same
        c.ok("/platform/sys/unit/doEdit", "id=PU01&unitcode=PU02&name=测试单位（改码）&parentId=0&unitlevel=2");
        assertEquals("测试单位（改码）", query("SELECT unitName FROM proposal_undertake WHERE id = 'PU01'"));
        AppClient.sql("DELETE FROM proposal_undertake WHERE id = 'PU01'");
        // No assertion follows, so this edit only has to finish without an error reply, although
        // the undertaking row is gone.
        c.ok("/platform/sys/unit/doEdit", "id=PU01&unitcode=PU02&name=测试单位&parentId=0&unitlevel=2");
    }
}
