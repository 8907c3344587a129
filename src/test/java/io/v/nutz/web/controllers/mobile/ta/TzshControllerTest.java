/*
 * Signed in as the admin, in the role of delegation head, the test checks that pageData lists ta2,
 * which waits for him, and not ta1, and that rows carry the delegation name. doHandle on ta2 and
 * the page itself are only checked to answer.
 */
package io.v.nutz.web.controllers.mobile.ta;

import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.AppClient;

import java.util.List;

import org.junit.jupiter.api.Test;

class TzshControllerTest {

    @Test
    void theDelegationHeadSeesTheProposalsWaitingForHim() throws Exception {
        FytaControllerTest.proposals();
        AppClient c = AppClient.admin();
        Object page = c.ok("/mobile/ta/tzsh/pageData", "pageNumber=1&pageSize=50");
        List<Object> waiting = FytaControllerTest.ids(page, "id");
        assertTrue(waiting.contains("ta2") && !waiting.contains("ta1"), waiting.toString());
        assertTrue(FytaControllerTest.ids(page, "dbtname").contains("第一代表团"));
        c.ok("/mobile/ta/tzsh/doHandle", "id=ta2");
        assertTrue(c.get("/mobile/ta/tzsh").body().contains("/mobile/ta/tzsh/pageData"));
    }
}
