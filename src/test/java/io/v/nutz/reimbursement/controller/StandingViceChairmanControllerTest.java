/*
 * Checks the standing vice-chairman review of reimbursements, for activity claims and condolences
 * waiting at state 3090. The items are listed, passed or refused, and their states are written
 * back. A pass moves an item to 3100 and a refusal to 3095, and the page then lists them as
 * reviewed under their state names. A plain member's review is refused and leaves both the item
 * and its reimbursement row at 3090.
 */
package io.v.nutz.reimbursement.controller;

import static io.v.nutz.welfare.Fixture.col;
import static io.v.nutz.welfare.Fixture.list;
import static org.junit.jupiter.api.Assertions.assertEquals;

import io.v.nutz.AppClient;
import io.v.nutz.Forms;
import io.v.nutz.SysData;
import io.v.nutz.welfare.Fixture;

import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class StandingViceChairmanControllerTest {

    static final String U = "/platform/reimbursement/StandingViceChairman/";

    /**
     * Reads an item's state_id as text, which the tests compare with strings such as 3090.
     */
    static String state(String table, String id) throws Exception {
        try (ResultSet rs = AppClient.db().createStatement().executeQuery("SELECT state_id FROM " + table + " WHERE id = '" + id + "'")) {
            rs.next();
            return rs.getString(1);
        }
    }

    @Test
    void activityClaimsAndCondolencesAreReviewed() throws Exception {
        AppClient c = AppClient.admin();
        Fixture.people();
        // Each reimbursement points at its item through reimbursementId, and the review below
        // sends the matching reimbursementItemId with each item id.
        AppClient.sql("REPLACE INTO activity_bx (id, state_id) VALUES ('w7x1', '3090'), ('w7x2', '3090')",
                "REPLACE INTO condolence (id, state_id, money) VALUES ('w7d1', '3090', 500.5)",
                "REPLACE INTO reimbursement (id, userid, reimbursementId, reimbursementItemId, state, applyTime) VALUES"
                        + " ('w7e1', 'w7a', 'w7x1', 1, 3090, '1997-10-01'), ('w7e2', 'w7b', 'w7x2', 2, 3090, '1997-10-02'), ('w7e3', 'w7b', 'w7d1', 4, 3090, '1997-10-03')");
        assertEquals(200, c.get(U).statusCode());
        // year=1997 narrows the list to the three applications made that year.
        String page = "pageSize=20&year=1997&isAudit=";
        // With unionId=72 only w7e3 and w7e2 are listed, the newest application first.
        assertEquals(List.of("w7e3", "w7e2"), col(list(c.ok(U + "pageData", page + "false&unionId=72")), "id"));
        c.ok(U + "doReview", "id=w7x1&flag=true&reimbursementItemId=1&auditOpinion=ok");
        c.ok(U + "doReview", "id=w7x2&flag=false&reimbursementItemId=2&auditOpinion=no");
        // The condolence review sends its opinion as idea rather than auditOpinion.
        c.ok(U + "doReview", "id=w7d1&flag=true&reimbursementItemId=4&idea=ok");
        assertEquals(List.of("3100", "3095", "3100"), List.of(state("activity_bx", "w7x1"), state("activity_bx", "w7x2"), state("condolence", "w7d1")));
        // The decimal money column reads back with two places, so the condolence keeps its 500.5
        // as 500.50 after being written back.
        assertEquals("500.50", SysData.one("SELECT money FROM condolence WHERE id = 'w7d1'"), "the review writes the condolence back with its cents");
        // The state names of the three reviewed items: two passed, with the refused one between
        // them.
        assertEquals(List.of("报销成功", "常务副理事长不通过", "报销成功"), col(list(c.ok(U + "pageData", page + "true")), "stateName"));
        // After the reviews, nothing for 1997 is left waiting.
        assertEquals(0, list(c.ok(U + "pageData", page + "false")).size());
    }

    @Test
    void aPlainMemberMayNotReview() throws Exception {
        AppClient.sql("REPLACE INTO activity_bx (id, state_id) VALUES ('w7x9', '3090')",
                "REPLACE INTO reimbursement (id, userid, reimbursementId, reimbursementItemId, state, applyTime) VALUES ('w7e9', 'w7a', 'w7x9', 1, 3090, '1996-10-09')");
        AppClient m = Forms.member("w7m", "普通会员W", "71");
        // The plain member's review ends at /platform/home/500, read from the path of the response
        // URI.
        assertEquals("/platform/home/500", m.post(U + "doReview", "id=w7x9&flag=true&reimbursementItemId=1").uri().getPath());
        // Both the activity claim and its reimbursement row stay at 3090.
        assertEquals(List.of("3090", "3090"), List.of(state("activity_bx", "w7x9"), SysData.one("SELECT state FROM reimbursement WHERE id = 'w7e9'")));
    }
}
