/*
 * Checks the goodkt query, which lists the seeded isgood=1 courses 课题甲 and 课题丙; the state-5 row is
 * included here. The test also downloads the yearly summary as a .docx and inspects its main XML
 * part through docx(), which is public so other tests can read Word answers the same way.
 */
package io.v.nutz.syr.controller.cxtj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.AppClient;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

public class SyrGoodktControllerTest {

    /** The text of a .docx answer (its word/document.xml). */
    public static String docx(AppClient c, String url) throws Exception {
        // Sends a plain GET through the client's own HttpClient and keeps the raw bytes, because a
        // .docx answer is a zip archive, not text.
        byte[] body = c.http.send(HttpRequest.newBuilder(URI.create(AppClient.APP + url)).build(),
                HttpResponse.BodyHandlers.ofByteArray()).body();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body))) {
            // Walks the zip entries in order; readAllBytes on a ZipInputStream returns only the
            // current entry, here word/document.xml.
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.getName().equals("word/document.xml")) {
                    return new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        // Reached when no entry matched, for example when the server answered with a non-zip body;
        // the body is decoded as UTF-8 into the failure message.
        throw new AssertionError("not a Word file: " + new String(body, StandardCharsets.UTF_8));
    }

    @Test
    void goodCoursesAndTheirSummary() throws Exception {
        SyrDgncxControllerTest.courses();
        AppClient c = AppClient.admin();
        String p = "/platform/syr/cxtj/goodkt/pageData";
        assertEquals(List.of("课题丙", "课题甲"), SyrDgncxControllerTest.names(c.ok(p, "pageNumber=1&pageSize=50&unionid=syu1")));
        // Adding year=2026 removes 课题丙 from 2025, and 课题乙 is never listed because its isgood is 0.
        assertEquals(List.of("课题甲"), SyrDgncxControllerTest.names(c.ok(p, "pageNumber=1&pageSize=50&unionid=syu1&year=2026")));
        // a plain column searches; a search or sort name that is no column is left out
        assertEquals(List.of("课题丙"), SyrDgncxControllerTest.names(c.ok(p, "pageNumber=1&pageSize=50&unionid=syu1&searchName=xx.xmmc&searchKeyword=丙")));
        assertEquals(List.of("课题丙", "课题甲"), SyrDgncxControllerTest.names(c.ok(p,
                "pageNumber=1&pageSize=50&unionid=syu1&searchName=xx.xmmc)&searchKeyword=丙&pageOrderName=xx.sbrq)&pageOrderBy=desc")));
        assertTrue(c.get("/platform/syr/cxtj/goodkt").body().contains(p));
        String summary = docx(c, "/platform/syr/cxtj/goodkt/exportSummary?year=2026");
        // The summary for 2026 must name the year and 课题甲 but not 课题乙; the whole XML is passed as
        // the failure message.
        assertTrue(summary.contains("2026") && summary.contains("课题甲") && !summary.contains("课题乙"), summary);
    }
}
