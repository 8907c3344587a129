/*
 * Checks that the member agenda lists four review queues in a fixed order, each with the number of
 * records waiting in it. The queues are applications at states 10 and 20 and changes of record
 * mode 1 at states 50 and 60.
 */
package io.v.nutz.member.controller;

import static io.v.nutz.offerAdvice.controller.OfferAdviceAgendaControllerTest.agenda;
import static io.v.nutz.proposal.controller.basics.ProposalConfigControllerTest.query;
import static org.junit.jupiter.api.Assertions.assertEquals;

import io.v.nutz.AppClient;

import java.util.List;

import org.junit.jupiter.api.Test;

class MemberAgendaControllerTest {

    @Test
    void applicationsAndChangesWaitingForEachLevel() throws Exception {
        // The change mc3 has record mode 2, so it falls outside both counted change queues even
        // though its state is 60.
        AppClient.sql("REPLACE INTO member_apply_record (id, userId, stateId) VALUES ('mg1', 'sysadmin', 10), ('mg2', 'sysadmin', 20), ('mg3', 'sysadmin', 20)",
                "REPLACE INTO member_change_record (id, userId, stateId, recordMode) VALUES ('mc1', 'sysadmin', 50, 1), ('mc2', 'sysadmin', 60, 1), ('mc3', 'sysadmin', 60, 2)");
        String a = "SELECT COUNT(1) FROM member_apply_record WHERE stateId = ", m = "SELECT COUNT(1) FROM member_change_record WHERE recordMode = 1 AND stateId = ";
        // The expected counts are read from the database rather than fixed, because rows from
        // other tests may also be waiting.
        assertEquals(List.of("/platform/member/apply/audit/union=" + query(a + 10), "/platform/member/apply/audit/school=" + query(a + 20),
                        "/platform/member/change/audit/union=" + query(m + 50), "/platform/member/change/audit/school=" + query(m + 60)),
                agenda("/platform/member/agenda/getAgenda"));
    }
}
