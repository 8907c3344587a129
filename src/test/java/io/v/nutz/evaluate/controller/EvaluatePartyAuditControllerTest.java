/*
 * Runs the shared audit scenarios at the party level: applications wait at 1700, a pass moves them
 * to 1800 and a refusal to 1750.
 */
package io.v.nutz.evaluate.controller;

import org.junit.jupiter.api.Test;

class EvaluatePartyAuditControllerTest {

    @Test
    void thePartyReviewsReturnsAndRollsBack() throws Exception {
        EvaluateUnitAuditControllerTest.review("party", "evp", 1700, 1800, 1750, "9b01918f873645048f8a85a4fc06d135");
    }

    @Test
    void aMemberMayNotReview() throws Exception {
        EvaluateUnitAuditControllerTest.refused("party", "evp9", 1700);
    }
}
