/*
 * Builds multipart uploads by hand and creates signed-in members for the HTTP tests. upload writes
 * each part as a byte array and posts it through the client's own HttpClient, so the request
 * carries that client's session, then parses the JSON reply into a NutMap. member first makes sure
 * a union, a unit sharing its id, and a user exist, with rows written over JDBC, and then signs
 * that user in on a fresh client.
 */
package io.v.nutz;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.nutz.json.Json;
import org.nutz.lang.util.NutMap;

/** Uploads as a browser sends them, people signed in, and rows the tests need. */
public class Forms {

    /** Posts a multipart form: a field "data" and, if content is given, a file "file". */
    public static NutMap upload(AppClient c, String url, String data, String fileName, byte[] content) throws Exception {
        // The boundary includes nanoTime, so it is unlikely to appear inside the field text or the
        // file bytes.
        String b = "----vi" + System.nanoTime();
        StringBuilder head = new StringBuilder();
        // With no data, the "data" part is left out entirely rather than sent empty.
        if (data != null) {
            head.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"data\"\r\n\r\n").append(data).append("\r\n");
        }
        // With no content, this stays an empty array, so the list posted below always has four
        // entries.
        byte[] fileHead = content == null ? new byte[0] : ("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8);
        // The leading CRLF ends the file bytes, which carry none of their own; the data part
        // already ends with one. With both parts absent, the body is just the closing delimiter.
        byte[] tail = ((content == null ? "" : "\r\n") + "--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8);
        // The file bytes are posted as they are, between the UTF-8 header and tail, without being
        // re-encoded as text.
        HttpResponse<String> r = c.http.send(HttpRequest.newBuilder(URI.create(AppClient.APP + url))
                .header("Content-Type", "multipart/form-data; boundary=" + b)
                .POST(HttpRequest.BodyPublishers.ofByteArrays(java.util.List.of(head.toString().getBytes(StandardCharsets.UTF_8),
                        fileHead, content == null ? new byte[0] : content, tail))).build(), HttpResponse.BodyHandlers.ofString());
        return Json.fromJson(NutMap.class, r.body());
    }

    /** A member of a unit of a union (made if missing), signed in through CAS. */
    public static AppClient member(String id, String name, String union) throws Exception {
        AppClient.start();
        // INSERT IGNORE skips any row that clashes on a unique key instead of failing. A second
        // member of the same union therefore reuses its union and unit rows.
        AppClient.sql("INSERT IGNORE INTO sys_union (id, unionname, unioncode) VALUES ('" + union + "', '" + union + "分工会', '" + union + "')",
                "INSERT IGNORE INTO sys_unit (id, name, unitcode, unionid, unioninfomgr_id) VALUES ('" + union + "', '" + union + "学院', '"
                        + union + "', '" + union + "', '" + union + "')",
                "INSERT IGNORE INTO sys_user (id, loginname, username, disabled, unitid, unionid, sex, mobile, loginCount, member, welfareMember, aidFundMember)"
                        + " VALUES ('" + id + "', '" + id + "', '" + name + "', 0, '" + union + "', '" + union + "', '男', '139', 0, 1, 0, 0)");
        AppClient c = new AppClient();
        // The id is also the login name written above, so it is what the sign-in uses.
        c.signIn(id);
        return c;
    }
}
