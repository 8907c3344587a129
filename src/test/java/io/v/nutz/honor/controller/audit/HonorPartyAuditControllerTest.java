/*
 * Runs the shared review and refusal scenarios from HonorUnitAuditControllerTest at the party
 * level.
 */
package io.v.nutz.honor.controller.audit;

import org.junit.jupiter.api.Test;

class HonorPartyAuditControllerTest {

    @Test
    void thePartyPassesOnToTheSchool() throws Exception {
        HonorUnitAuditControllerTest.review("party", "hpa", 1700, 1800, 1750);
    }

    @Test
    void aMemberMayNotReview() throws Exception {
        HonorUnitAuditControllerTest.refused("party", "hpa9", 1700);
    }
}
