/*
 * Tests care applications from the applicant's side. apply files one with an attachment and a
 * signature and finds its id by amount. got reads a GET answer as JSON and asserts code 0. docx
 * downloads a Word file and flattens its zip entry names and tag-stripped text into one string for
 * contains checks. The tests cover listing, viewing, attachments, colleague search, the kept
 * signature, and both generated documents before and after review.
 */
package io.v.nutz.web.controllers.mobile.zgww;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.AppClient;
import io.v.nutz.Forms;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.nutz.json.Json;
import org.nutz.lang.util.NutMap;

class ZgwwSqMobileConTest {

    static final String S = "/mobile/zgww/sq/";

    /** A 1x1 PNG as the signature pad gives it. */
    static final String QM = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNgAAAAAgABSK+kcQAAAABJRU5ErkJggg==";

    /** The member applies for a colleague (wwlx 1: in hospital), with one attachment; gives the application's id. */
    static String apply(AppClient m, String forId, double money) throws Exception {
        // money is put into the form text as a double, so 501 is sent as 501.0.
        assertEquals(0, Forms.upload(m, S + "addDo", "{wwuserid:'" + forId + "', wwlx:1, wwje:" + money + ", bz:'住院', sqrqz:'" + QM + "'}",
                "诊断.txt", "住院证明".getBytes()).getInt("code"));
        List<Map> mine = (List<Map>) ((Map) m.ok(S + "pageData", "pageNumber=1&pageSize=50")).get("list");
        // The amount picks the new row; the first match wins if several share it, and orElseThrow
        // fails when none does.
        return (String) mine.stream().filter(r -> ((Number) r.get("wwje")).doubleValue() == money).findFirst().orElseThrow().get("id");
    }

    /** The data of a GET action's answer. */
    static Object got(AppClient c, String url) throws Exception {
        NutMap r = Json.fromJson(NutMap.class, c.get(url).body());
        // The failure message names the URL.
        assertEquals(0, r.getInt("code"), url);
        return r.get("data");
    }

    @Test
    void applyListViewAndFindColleagues() throws Exception {
        AppClient m = Forms.member("tr_w1", "慰问甲", "trW");
        Forms.member("tr_w2", "慰问乙", "trW");
        Forms.member("tr_x1", "别院丙", "trX");
        String id = apply(m, "tr_w2", 501);
        // an attachment that cannot be kept (no extension): an error, and nothing of the application stays
        AppClient.sql("DELETE FROM fw_wwj WHERE sqr = 'tr_w1' AND wwje = 74");
        assertEquals(1, Forms.upload(m, S + "addDo", "{wwuserid:'tr_w2', wwlx:1, wwje:74}", "诊断", "x".getBytes()).getInt("code"));
        // one returns text, so the count is compared as "0".
        assertEquals("0", io.v.nutz.SysData.one("SELECT COUNT(*) FROM fw_wwj WHERE sqr = 'tr_w1' AND wwje = 74"));
        Map row = (Map) got(m, S + "yl?id=" + id);
        assertEquals("慰问甲", row.get("sqrusename"));
        assertEquals("慰问乙", row.get("wwusername"));
        assertEquals(1, row.get("status"));
        String url = (String) ((List<Map>) got(m, S + "fj?id=" + id)).get(0).get("fj_url");
        assertTrue(url.startsWith("/zgfw/zgww/") && url.endsWith(".txt"), url);
        // The upper-case login name still finds tr_w2.
        assertEquals("tr_w2", ((Map) m.ok(S + "searchUser", "loginname=TR_W2")).get("id"));
        assertEquals(1, ((List) m.ok(S + "findUserByuserName", "username=慰问乙")).size());
        // tr_x1 is in union trX, outside the applicant's own union, so the search finds nobody.
        assertEquals(0, ((List) m.ok(S + "findUserByuserName", "username=别院丙")).size(), "only one's own union");
        // Quotes and surrounding whitespace are removed before comparing with the sent signature.
        assertEquals(QM, m.get("/mobile/zgww/sh/getMyQm").body().replace("\"", "").trim(), "the signature is kept");
        assertTrue(m.get("/mobile/zgww/sq/view?id=" + id).body().contains("职工慰问申请详情"));
    }

    @Test
    void downloadsOfAReviewedApplication() throws Exception {
        AppClient m = Forms.member("tr_w1", "慰问甲", "trW");
        String id = apply(m, "tr_w2", 500.5);
        AppClient admin = AppClient.admin();
        // The form downloads before any review and already names the beneficiary.
        assertTrue(docx(m, S + "downloadBxd?wwsq_id=" + id).contains("慰问乙"), "not reviewed yet");
        // The signature is URL-encoded so that the +, / and = of its base64 survive the form body.
        admin.ok("/mobile/zgww/sh/dosh", "id=" + id + "&oldzt=1&shresult=true&fghshyj=同意&qm=" + java.net.URLEncoder.encode(QM, "UTF-8"));
        assertTrue(docx(m, S + "downloadBxd?wwsq_id=" + id).contains("慰问乙"), "not reviewed by the city level yet");
        admin.ok("/mobile/zgww/sh/dosh", "id=" + id + "&oldzt=2&shresult=true&xghshyj=同意发放&qm=" + java.net.URLEncoder.encode(QM, "UTF-8"));
        String bxd = docx(m, S + "downloadBxd?wwsq_id=" + id);
        // Once both reviews are done the form holds both names, the checked box for type 1, 500.5
        // written as 500.50, the second opinion and the reviewer.
        for (String s : List.of("慰问甲", "慰问乙", "会员生病住院√", "500.50", "同意发放", "系统管理员", "trW分工会", "年")) {
            assertTrue(bxd.contains(s), s + " in " + bxd);
        }
        // Entry names are part of the text, so a media/image part shows the signatures went in as
        // pictures.
        assertTrue(bxd.contains("media/image"), "the signatures are pictures");
        String fm = docx(m, S + "downloadFm?wwsq_id=" + id);
        assertTrue(fm.contains("trW学院") && fm.contains("500.50"), fm);
    }

    /** The text of a downloaded Word file, and the names of its parts. */
    static String docx(AppClient c, String url) throws Exception {
        // The request is sent on the raw client to get the body as bytes rather than text.
        HttpResponse<byte[]> r = c.http.send(HttpRequest.newBuilder(URI.create(AppClient.APP + url)).build(), HttpResponse.BodyHandlers.ofByteArray());
        StringBuilder text = new StringBuilder();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(r.body()))) {
            for (var e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                // Each entry adds its name on one line, then its content with XML tags stripped,
                // decoded in the platform's default charset.
                text.append(e.getName()).append('\n').append(new String(zip.readAllBytes()).replaceAll("<[^>]+>", ""));
            }
        }
        return text.toString();
    }
}
