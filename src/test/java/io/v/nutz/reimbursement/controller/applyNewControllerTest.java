/*
 * Checks the new reimbursement application for a signed-in union leader. The test reads the
 * balance left in the union's quota for the current year, adds two applications and edits one, and
 * checks that a second user's edit of it is refused.
 */
package io.v.nutz.reimbursement.controller;

import static io.v.nutz.welfare.Fixture.enc;
import static org.junit.jupiter.api.Assertions.assertEquals;

import io.v.nutz.AppClient;
import io.v.nutz.welfare.Fixture;

import java.sql.ResultSet;
import java.time.Year;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class applyNewControllerTest {

    static final String U = "/platform/reimbursement/applyNew/";

    @Test
    void aUnionLeaderAppliesEditsAndSeesTheBalance() throws Exception {
        AppClient.start();
        Fixture.people();
        AppClient.sql("DELETE FROM reimbursement_new WHERE userId = 'w7a'",
                "REPLACE INTO jf_yjgh (id, unionId, year, state, totalQuota, usedQuota) VALUES ('w7j1', '71', '" + Year.now() + "', 1, 1500000, 12345.5),"
                        + " ('w7j2', '71', '1990', 1, 90000, 0), ('w7j3', '72', '" + Year.now() + "', 1, 1000, 10)");
        AppClient c = new AppClient();
        c.signIn("w7a");
        assertEquals(200, c.get(U).statusCode());
        // The balance is the current year's quota of union 71 less its used part, 1500000 -
        // 12345.5 = 1487654.5; the 1990 row and union 72 do not count.
        assertEquals(1487654.5, ((Number) c.ok(U + "getBalance", "")).doubleValue());
        c.ok(U + "doAdd", "data=" + enc("{reason:'会议用水',money:300}"));
        c.ok(U + "doAdd", "data=" + enc("{reason:'活动奖品',money:800}"));
        String id;
        // Ordered by money, so the first row is the application for 300.
        try (ResultSet rs = AppClient.db().createStatement().executeQuery("SELECT id, unitId, unionId, state FROM reimbursement_new WHERE userId = 'w7a' ORDER BY money")) {
            rs.next();
            id = rs.getString(1);
            // The application takes unit w7u1 and union 71 from its applicant, and it starts at
            // state 3010.
            assertEquals(List.of("w7u1", "71", 3010), List.of(rs.getString(2), rs.getString(3), rs.getInt(4)));
            assertEquals(true, rs.next());
        }
        // The edit sends state 3005, yet findOne below still reads 3010, so the state sent with an
        // edit is not stored.
        c.ok(U + "doEdit", "data=" + enc("{id:'" + id + "',state:3005,money:123456.78}"));
        AppClient other = new AppClient();
        other.signIn("w7b");
        // call answers the raw reply, and code 1 marks that w7b's edit of w7a's application was
        // refused.
        assertEquals(1, other.call(U + "doEdit", "data=" + enc("{id:'" + id + "',state:3010,userId:'w7b',money:1}")).getInt("code"), "only one's own application");
        Map one = (Map) c.ok(U + "findOne", "id=" + id);
        // Only the money changed, to 123456.78; the state and reason are as they were added, so
        // w7b's edit left nothing behind.
        assertEquals(List.of(123456.78, 3010, "会议用水"), List.of(one.get("money"), one.get("state"), one.get("reason")));
    }
}
