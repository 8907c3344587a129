/*
 * Runs the shared audit scenarios at the union level: applications wait at 1600, a pass moves them
 * to 1700 and a refusal to 1650.
 */
package io.v.nutz.evaluate.controller;

import org.junit.jupiter.api.Test;

class EvaluateUnionAuditControllerTest {

    @Test
    void theUnionReviewsReturnsAndRollsBack() throws Exception {
        EvaluateUnitAuditControllerTest.review("union", "evg", 1600, 1700, 1650, "428969eb99ff4b76883d83f847ee96a5");
    }

    @Test
    void aMemberMayNotReview() throws Exception {
        EvaluateUnitAuditControllerTest.refused("union", "evg9", 1600);
    }
}
