/*
 * Tests reading, editing, exporting and deleting medical aid records seeded by
 * MedicalAidVcrReviewConTest.aids(). export() turns the Word export into text, so the amounts
 * computed on the server can be found in it. The test raises one year total by SQL to reach the
 * top paid band.
 */
package io.v.nutz.diseaseaid.controller.medical;

import static io.v.nutz.welfare.Fixture.col;
import static io.v.nutz.welfare.Fixture.enc;
import static io.v.nutz.welfare.Fixture.list;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.AppClient;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.Test;

class MedicalAidCommonConTest {

    static final String U = "/platform/fw/medicalAid/common/";

    /**
     * Fetches exportDoc with displayUser=true as bytes and returns the document's plain text.
     */
    static String export(AppClient c, String id) throws Exception {
        byte[] doc = c.http.send(HttpRequest.newBuilder(URI.create(AppClient.APP + U + "exportDoc?displayUser=true&id=" + id)).build(),
                HttpResponse.BodyHandlers.ofByteArray()).body();
        return new XWPFWordExtractor(new XWPFDocument(new ByteArrayInputStream(doc))).getText();
    }

    @Test
    void aidsAreReadEditedExportedAndDeleted() throws Exception {
        AppClient c = AppClient.admin();
        MedicalAidVcrReviewConTest.aids();
        Map one = (Map) c.ok(U + "findOne", "id=w7m2");
        assertEquals(List.of("冠心病W", "待副会长审批", "w7b"), List.of(one.get("typename"), one.get("state_name"), one.get("loginname")));
        // hospital_time is sent as two dates joined by a comma; the export shows them as the first
        // date, then " ~ ", then the second.
        c.ok(U + "doEdit", "data=" + enc("{id:'w7m1',total_grant:180,hospital_time:'1999-05-01,1999-05-03'}"));

        String common = export(c, "w7m1");
        assertTrue(common.contains("住院医疗互助基金") && common.contains("1999-05-01 ~ 1999-05-03") && common.contains("180.0"), common);
        // serious illness: 95000 in the year is paid in bands, the top band 90000-120000 at 70%
        String serious = export(c, "w7m2");
        // 3500.00 is 70% of the 5000 above 90000.
        assertTrue(serious.contains("16500.00") && serious.contains("19500.00") && serious.contains("3500.00"), serious);
        // a year total above 150000 reaches the top band: 80% of what is above 150000
        AppClient.sql("UPDATE medicalaid_user_year SET total = 200000 WHERE id = 'w7y1'");
        serious = export(c, "w7m2");
        // 40000.00 is 80% of the 50000 that the 200000 total has above 150000.
        assertTrue(serious.contains("40000.00") && serious.contains("22500.00"), serious);
        assertTrue(export(c, "w7m3").contains("特殊门诊"));

        List<Map> users = list(c.ok(U + "findAidUser", "query=w7"));
        // The names are sorted because the endpoint's order is not relied on.
        assertEquals(List.of("张三W", "李四W"), col(users, "username").stream().sorted().toList());
        c.ok(U + "doDelete", "id=w7m3");
        assertNull(c.ok(U + "findOne", "id=w7m3"));
    }
}
