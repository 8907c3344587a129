/*
 * Tests the chairman's review of medical aid records. Two seeded aids are set to state '500', so
 * the cr queue shows them as waiting. One aid is approved with an opinion and signature, and the
 * other is refused in a batch; the list of decided aids and the stored review fields are then
 * checked.
 */
package io.v.nutz.diseaseaid.controller.medical;

import static io.v.nutz.diseaseaid.controller.medical.MedicalAidVcrReviewConTest.SIGN;
import static io.v.nutz.diseaseaid.controller.medical.MedicalAidVcrReviewConTest.states;
import static io.v.nutz.welfare.Fixture.enc;
import static org.junit.jupiter.api.Assertions.assertEquals;

import io.v.nutz.AppClient;
import io.v.nutz.welfare.Fixture;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MedicalAidCrReviewConTest {

    @Test
    void chairmanReviewsWhatTheViceChairmanPassed() throws Exception {
        AppClient c = AppClient.admin();
        MedicalAidVcrReviewConTest.aids();
        // Setting state_id to '500' is what puts both aids in the chairman's waiting list.
        AppClient.sql("UPDATE medicalaid SET state_id = '500' WHERE id IN ('w7m1', 'w7m2')");
        String u = "/platform/fw/medicalAid/cr/review/";
        assertEquals(200, c.get(u).statusCode());
        assertEquals(List.of("待会长审批", "待会长审批"), states(c, "cr", "3"));
        c.ok(u + "doReview", "id=w7m1&idea=" + enc("同意") + "&sign=" + enc(SIGN) + "&flag=true");
        // doBatchReview takes a list of ids; here it has one id and no signature.
        c.ok(u + "doBatchReview", "ids=w7m2&idea=" + enc("超标") + "&flag=false");
        assertEquals(List.of("审批通过", "会长驳回"), states(c, "cr", "2"));
        Map one = (Map) c.ok("/platform/fw/medicalAid/common/findOne", "id=w7m1");
        // findOne returns the opinion, the reviewer's display name and the signature saved by
        // doReview.
        assertEquals(List.of("同意", "系统管理员", SIGN), List.of(one.get("chairman_review_idea"), one.get("chr_username"), one.get("cr_s")));
    }
}
