package io.v.nutz.honor.controller.audit;

import org.junit.jupiter.api.Test;

class HonorPartyAuditControllerTest {

    @Test
    void thePartyPassesOnToTheSchool() throws Exception {
        HonorUnitAuditControllerTest.review("party", "hpa", 1700, 1800, 1750);
    }
}
