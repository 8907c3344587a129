/*
 * Tests clothing registration records for one project and the current year. Seeded rows register
 * w7c twice, bought by w7a and w7b, and w7a once by w7a, and give w7b a role in union 72. The test
 * checks the per-user buy counts and the account list, exports a Word form for w7c and reads its
 * text. It then removes one buyer record, checks the required-field messages, and deletes all of
 * w7c's registration.
 */
package io.v.nutz.clothing.controller;

import static io.v.nutz.welfare.Fixture.col;
import static io.v.nutz.welfare.Fixture.list;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.AppClient;
import io.v.nutz.welfare.Fixture;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Year;
import java.util.List;
import java.util.Map;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.Test;

class ClothingRecordControllerTest {

    static final String U = "/platform/clothing/record/";

    @Test
    void registrationsAreListedExportedAndDeleted() throws Exception {
        AppClient c = AppClient.admin();
        Fixture.people();
        int year = Year.now().getValue();
        // The DELETE clears earlier rows for project W7P3 so the counts below are exact.
        AppClient.sql("REPLACE INTO activity_basic_settings (id, code, name, clothing) VALUES ('w7s3', 'W7P3', '冬装W', '棉服')",
                "DELETE FROM clothing_register WHERE projectId = 'W7P3'",
                "INSERT INTO clothing_register (id, projectId, userId, buyUserId, ctime) VALUES ('w7r1', 'W7P3', 'w7c', 'w7a', NOW()), ('w7r2', 'W7P3', 'w7c', 'w7b', NOW()), ('w7r3', 'W7P3', 'w7a', 'w7a', NOW())",
                "REPLACE INTO sys_user_role (userId, roleId, unionid) VALUES ('w7b', '5d342e614e9a48288d50154bcdcc75d3', '72')");
        assertEquals(200, c.get(U).statusCode());
        assertEquals(200, c.get("/platform/clothing/account").statusCode());
        String query = "projectId=W7P3&year=" + year;
        Map row = list(c.ok(U + "pageData", query + "&unionId=72")).get(0);
        // w7c (王五W) is shown once with buyCount 2, one for each of its two buy rows.
        assertEquals(List.of("王五W", "冬装W", 2), List.of(row.get("username"), row.get("projectName"), row.get("buyCount")));
        // The account list has one row per registered user: w7c and w7a.
        assertEquals(2, list(c.ok("/platform/clothing/account/pageData", query)).size());

        // The export is fetched as raw bytes because its body is a Word document, not JSON.
        HttpResponse<byte[]> doc = c.http.send(HttpRequest.newBuilder(URI.create(AppClient.APP + U + "doExport?" + query + "&userId=w7c")).build(), HttpResponse.BodyHandlers.ofByteArray());
        String text = new XWPFWordExtractor(new XWPFDocument(new ByteArrayInputStream(doc.body()))).getText();
        // The exported text names 李四W, the user given the role above, after 负责人, and also lists
        // 张三W as a buyer.
        assertTrue(text.contains("负责人：李四W") && text.contains("张三W") && text.contains("13800000002"), text);

        List<Map> buys = (List<Map>) c.ok(U + "findBuyClothesUser", query + "&userId=w7c");
        // The ids are sorted because the endpoint's order is not relied on.
        assertEquals(List.of("w7r1", "w7r2"), col(buys, "id").stream().sorted().toList());
        c.ok(U + "deleteBuyUser", "id=w7r1");
        assertEquals(1, ((List) c.ok(U + "findBuyClothesUser", query + "&userId=w7c")).size());
        // doDelete without userId, and findBuyClothesUser without projectId, are each refused with
        // their own message.
        assertEquals("登记人不能为空！", c.call(U + "doDelete", query).getString("msg"));
        assertEquals("项目不能为空！", c.call(U + "findBuyClothesUser", "").getString("msg"));
        c.ok(U + "doDelete", query + "&userId=w7c");
        // Only w7a's registration is left.
        assertEquals(List.of("张三W"), col(list(c.ok(U + "pageData", query)), "username"));
    }
}
