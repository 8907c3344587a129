/*
 * Runs the shared review checks at the union level, where waiting state 1600 becomes 1700 when
 * passed and 1650 when refused.
 */
package io.v.nutz.honor.controller.audit;

import org.junit.jupiter.api.Test;

class HonorUnionAuditControllerTest {

    @Test
    void theUnionPassesOnToTheParty() throws Exception {
        HonorUnitAuditControllerTest.review("union", "hun", 1600, 1700, 1650);
    }

    @Test
    void aMemberMayNotReview() throws Exception {
        HonorUnitAuditControllerTest.refused("union", "hun9", 1600);
    }
}
