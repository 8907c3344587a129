/*
 * Checks the offer-advice agenda: it must list the union review queue at state 4005 and the leader
 * review queue at state 4015, in that order. The file also holds agenda, which other agenda tests
 * use.
 */
package io.v.nutz.offerAdvice.controller;

import static io.v.nutz.proposal.controller.basics.ProposalConfigControllerTest.query;
import static org.junit.jupiter.api.Assertions.assertEquals;

import io.v.nutz.AppClient;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

public class OfferAdviceAgendaControllerTest {

    /** An agenda as "url=number" items. */
    public static List<String> agenda(String url) throws Exception {
        // Calls the URL as the admin and joins each item's url and number with =, so a whole
        // agenda compares as one list of strings.
        return ((List<?>) AppClient.admin().ok(url, "")).stream()
                .map(v -> ((Map<?, ?>) v).get("url") + "=" + ((Map<?, ?>) v).get("number")).collect(Collectors.toList());
    }

    @Test
    void advicesWaitingForTheUnionAndTheLeader() throws Exception {
        // The row at 4020 belongs to neither queue and must not be counted.
        AppClient.sql("REPLACE INTO offer_advice (id, stateCode) VALUES ('oa1', 4005), ('oa2', 4005), ('oa3', 4015), ('oa4', 4020)");
        assertEquals(List.of("/platform/offerAdvice/schoolUnionAudit=" + query("SELECT COUNT(1) FROM offer_advice WHERE stateCode = 4005"),
                        "/platform/offerAdvice/leaderAudit=" + query("SELECT COUNT(1) FROM offer_advice WHERE stateCode = 4015")),
                agenda("/platform/offerAdvice/agenda/getAgenda"));
    }
}
