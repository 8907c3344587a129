package io.v.nutz;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;

import org.nutz.json.Json;
import org.nutz.json.JsonFormat;
import org.nutz.lang.random.R;
import org.nutz.lang.util.NutMap;

/** Data for the system part's tests: rows made with JDBC where the program has no endpoint, and uploads. */
public class SysData {

    /** JSON on one line, as the assertions read it. */
    public static String js(Object o) {
        return Json.toJson(o, JsonFormat.compact());
    }

    public static String uid() {
        return R.UU16().substring(0, 8);
    }

    public static String one(String query) throws Exception {
        try (Connection db = AppClient.db(); ResultSet rs = db.createStatement().executeQuery(query)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** A user (login name = id) in a unit and union. */
    public static String user(String id, String unit, String union, String sex, String state) throws Exception {
        AppClient.sql("INSERT INTO sys_user (id, loginname, username, unitid, unionid, sex, userState, member, welfareMember, disabled) VALUES ('%s', '%s', '用户%s', '%s', '%s', '%s', '%s', 1, 1, 0)"
                .formatted(id, id, id, unit, union, sex, state));
        return id;
    }

    /** Posts a multipart form: text fields, then the files (name, content) under one field name. */
    public static NutMap upload(AppClient c, String url, Map<String, String> fields, String fileField, String... files) throws Exception {
        String b = "----vi" + uid();
        StringBuilder body = new StringBuilder();
        fields.forEach((k, v) -> body.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"").append(k).append("\"\r\n\r\n").append(v).append("\r\n"));
        for (int i = 0; i < files.length; i += 2) {
            body.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"").append(fileField).append("\"; filename=\"").append(files[i])
                    .append("\"\r\nContent-Type: text/plain\r\n\r\n").append(files[i + 1]).append("\r\n");
        }
        body.append("--").append(b).append("--\r\n");
        HttpResponse<String> r = c.http.send(HttpRequest.newBuilder(URI.create(AppClient.APP + url)).header("Content-Type", "multipart/form-data; boundary=" + b)
                .POST(HttpRequest.BodyPublishers.ofString(body.toString(), StandardCharsets.UTF_8)).build(), HttpResponse.BodyHandlers.ofString());
        return Json.fromJson(NutMap.class, r.body());
    }
}
