/*
 * Calls the proposal data board service directly over seven proposals of one meeting, each at its
 * own state and result code. pageData lists the proposals of a tab and numData counts every tab,
 * and the tests check that each tab lists exactly what it counts. sysadmin is bound as the current
 * Shiro subject on the test thread before the tests and removed after all of them.
 */
package io.v.nutz.proposal.services.impl;

import static io.v.nutz.AppClient.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import io.v.nutz.AppClient;
import io.v.nutz.SysData;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.proposal.models.ProposalSearch;
import io.v.nutz.proposal.services.ProposalDataBoardService;
import io.v.nutz.web.commons.shiro.realm.PlatformRealm;
import io.v.nutz.web.commons.shiro.token.PlatformCaptchaToken;

import java.util.List;
import java.util.Map;

import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.apache.shiro.web.mgt.WebSecurityManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.nutz.lang.util.NutMap;

class ProposalDataBoardServiceImplTest {

    static String u = SysData.uid();
    static ProposalDataBoardService board;

    /** Proposals a..g of one meeting (c unsubmitted), replies of units 1# (master) and 2#; sysadmin signed in. */
    @BeforeAll
    static void data() throws Exception {
        board = AppClient.ioc().getByType(ProposalDataBoardService.class);
        // Builds an authenticated subject from the principals the platform realm returns for
        // sysadmin, and binds it to the test thread so the service calls below run as that user.
        ThreadContext.bind(new Subject.Builder(AppClient.ioc().getByType(WebSecurityManager.class)).authenticated(true)
                .principals(AppClient.ioc().getByType(PlatformRealm.class).getAuthenticationInfo(new PlatformCaptchaToken("sysadmin", "", false, "127.0.0.1", "")).getPrincipals()).buildSubject());
        // a has an unanswered host reply and an answered helper reply; d's host reply awaits
        // leader audit; e and f have fully audited host replies; c, at state 100, must appear in
        // no tab.
        sql("INSERT INTO proposal_undertake (id, unitName) VALUES ('1#', '主办#'), ('2#', '协办#')".replace("#", u),
                ("INSERT INTO proposal_info (id, teacherMeetingId, stateCode, resultCode) VALUES ('a#', 'm#', 500, 'determine'), ('b#', 'm#', 400, null),"
                        + " ('c#', 'm#', 100, null), ('d#', 'm#', 600, 'determine'), ('e#', 'm#', 800, 'opinion'),"
                        + " ('f#', 'm#', 900, 'determine'), ('g#', 'm#', 300, 'notGive')").replace("#", u),
                ("INSERT INTO proposal_reply (id, proposalId, replyUnitId, undertakeType, isReply, isLeaderAudit) VALUES ('r1#', 'a#', '1#', 1, 0, 0), ('r2#', 'a#', '2#', 2, 1, 0),"
                        + " ('rd#', 'd#', '1#', 1, 1, 0), ('re#', 'e#', '1#', 1, 1, 1), ('rf#', 'f#', '1#', 1, 1, 1)").replace("#", u));
    }

    @AfterAll
    static void signOut() {
        ThreadContext.remove();
    }

    /**
     * Lists one tab of meeting m<u> on a default page.
     */
    static List<NutMap> page(String tab) {
        ProposalSearch search = new ProposalSearch();
        search.setMeetingId("m" + u);
        return board.pageData(new PageForm(), search, tab).getList();
    }

    @Test
    void aTabListsItsProposalsWithUnitsAndReplies() {
        NutMap a = page("waitUnitReply").get(0);
        // The single waitUnitReply row is a, with its host and helper unit names and both replies,
        // so the expected text is a<u>主办<u>协办<u> followed by 2.
        assertEquals("a#主办#协办#".replace("#", u) + 2, a.getString("id") + a.getString("pruMaster") + a.getString("pruSlave") + a.getList("replyInfo", Map.class).size());
        assertEquals(1, board.numData("m" + u).getInt("waitUnitReply"));
    }

    @Test
    void everyTabListsWhatItCounts() {
        NutMap counts = board.numData("m" + u);
        // Expected proposals per tab, by id letter; g appears under both notGive and delegation.
        Map.of("all", "abdefg", "determine", "adf", "opinion", "e", "notGive", "g", "delegation", "g", "case", "b", "unitReplyFinish", "adef", "awaitLeaderAuditReply", "d",
                "LeaderAuditReplyFinish", "f", "finish", "f").forEach((tab, ids) -> {
                    // Only the first letter of each id is kept, and the letters are sorted so that
                    // a tab reads e.g. adf.
                    List<String> listed = page(tab).stream().map(r -> r.getString("id").substring(0, 1)).sorted().toList();
                    // Letters and count are compared together: for determine, adf3 must equal the
                    // listed letters followed by numData's count.
                    assertEquals(ids + ids.length(), String.join("", listed) + counts.getInt(tab), tab);
                });
        // feedback and other are only counted here, and each counts one.
        assertEquals("1 1", counts.getInt("feedback") + " " + counts.getInt("other"));
    }
}
