/*
 * Calls the proposal case-check service directly from the application's container, on proposals at
 * state 700 whose host unit replies are all done. An audit without a second reply moves a proposal
 * to 800 and appends the audit id to its list. An audit that asks for a second reply sends the
 * proposal back to 500. It also adds a new host reply, with its counters one above the latest
 * reply and both flags cleared. Every id carries a random suffix u, so no test shares rows with
 * another run.
 */
package io.v.nutz.proposal.services.impl;

import static io.v.nutz.SysData.one;
import static io.v.nutz.AppClient.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.AppClient;
import io.v.nutz.SysData;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.proposal.models.ProposalAudit;
import io.v.nutz.proposal.models.ProposalSearch;
import io.v.nutz.proposal.services.ProposalCaseCheckService;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.nutz.lang.util.NutMap;

class ProposalCaseCheckServiceImplTest {

    /**
     * The random suffix replaces # in every id, so these rows never collide with rows from other
     * runs or classes.
     */
    static String u = SysData.uid();
    static ProposalCaseCheckService check;

    /** Proposals p (audited before) and q at the case check, with host replies of unit h#. */
    @BeforeAll
    static void data() throws Exception {
        check = AppClient.ioc().getByType(ProposalCaseCheckService.class);
        // p already holds the audit list ["old"], so the audit must append to it, while q has
        // none; both have a host reply with its counters at 1 and both flags set.
        sql("INSERT INTO proposal_undertake (id, unitName) VALUES ('h#', '主办#')".replace("#", u),
                "INSERT INTO proposal_info (id, teacherMeetingId, stateCode, caseCheckAuditId) VALUES ('p#', 'm#', 700, '[\"old\"]'), ('q#', 'm#', 700, null)".replace("#", u),
                ("INSERT INTO proposal_reply (id, proposalId, replyUnitId, undertakeType, replyNumber, leaderCheckNumber, isReply, isLeaderAudit) VALUES"
                        + " ('rp#', 'p#', 'h#', 1, 1, 1, 1, 1), ('rq#', 'q#', 'h#', 1, 1, 1, 1, 1)").replace("#", u));
    }

    /**
     * Lists the proposals of meeting m<u> that are either waiting or already audited, according to
     * isAudit.
     */
    static String rows(String isAudit) {
        ProposalSearch search = new ProposalSearch();
        search.setMeetingId("m" + u);
        search.setIsAudit(isAudit);
        // Each row becomes its id followed by its underTakeNames text, so one string shows a
        // proposal together with its host and helper units.
        return check.pageData(new PageForm(), search).<NutMap>getList().stream().map(r -> r.getString("id") + r.getString("underTakeNames")).toList().toString();
    }

    @Test
    void anAuditedProposalMovesOnToFeedback() throws Exception {
        // The expected names list host unit 主办<u> under 主办 and no unit under 协办.
        String p = "p" + u + "主办（主办" + u + "）,协办（无）";
        assertTrue(rows("false").contains(p));
        ProposalAudit audit = new ProposalAudit();
        // With both flags false, no second reply or second audit is asked for; the next test shows
        // the effect when they are true.
        check.audit(List.of("p" + u), audit, false, false);
        // audit.getId() is read after the call, because the service fills in the new audit's id.
        assertEquals("800 [\"old\", \"" + audit.getId() + "\"]", one("SELECT CONCAT(stateCode, ' ', caseCheckAuditId) FROM proposal_info WHERE id = 'p" + u + "'"));
        assertTrue(rows("true").contains(p) && !rows("false").contains(p));
    }

    @Test
    void aSecondReplySendsTheProposalBackToTheHostUnit() throws Exception {
        check.audit(List.of("q" + u), new ProposalAudit(), true, true);
        // Both flags true: the proposal returns to 500 with both second-reply marks set to 1.
        assertEquals("500 1 1", one("SELECT CONCAT_WS(' ', stateCode, caseCheckNeedSecondReply, caseCheckNeedSecondAudit) FROM proposal_info WHERE id = 'q" + u + "'"));
        // The new reply is found by leaving out the seeded rq row: it has the same unit h<u>,
        // counters raised from 1 to 2, and its reply and leader-audit flags reset to 0.
        assertEquals("h" + u + " 2 2 0 0", one("SELECT CONCAT_WS(' ', replyUnitId, replyNumber, leaderCheckNumber, isReply, isLeaderAudit) FROM proposal_reply WHERE proposalId = 'q" + u
                + "' AND id <> 'rq" + u + "'"));
    }

    @Test
    void aFurtherSecondReplyCountsOnFromTheLatestHostReply() throws Exception {
        // Proposal s, in its own meeting n<u>, already has two host replies numbered 1 and 2.
        sql("INSERT INTO proposal_info (id, teacherMeetingId, stateCode) VALUES ('s#', 'n#', 700)".replace("#", u),
                ("INSERT INTO proposal_reply (id, proposalId, replyUnitId, undertakeType, replyNumber, leaderCheckNumber, isReply, isLeaderAudit) VALUES"
                        + " ('as#', 's#', 'h#', 1, 1, 1, 1, 1), ('bs#', 's#', 'h#', 1, 2, 2, 1, 1)").replace("#", u));
        check.audit(List.of("s" + u), new ProposalAudit(), true, false);
        // The new reply counts on from the latest reply, 2 + 1 = 3, not from the first one.
        assertEquals("3 3", one("SELECT CONCAT_WS(' ', replyNumber, leaderCheckNumber) FROM proposal_reply WHERE proposalId = 's#' AND id NOT IN ('as#', 'bs#')".replace("#", u)));
    }
}
