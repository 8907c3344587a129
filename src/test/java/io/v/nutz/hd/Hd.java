/*
 * Supplies the static helpers used by the hd tests. Requests go through the given AppClient's HTTP
 * client and so carry its session: multipart uploads answer with parsed JSON, downloads come back
 * as bytes, and exported workbooks are read as rows of text. JDBC helpers bind positional
 * arguments and return the first column, and the activity, subject and paper builders create
 * records through the app's own endpoints, then find them again by their unique name.
 */
package io.v.nutz.hd;

import io.v.nutz.AppClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.nutz.json.Json;
import org.nutz.lang.util.NutMap;

/** Helpers of the hd tests: multipart posts, downloads, Excel read-back, JDBC look-ups, activities made through the program. */
public class Hd {

    /**
     * URL-encodes any value's string form as UTF-8, for form bodies and query strings.
     */
    public static String q(Object s) {
        return URLEncoder.encode(String.valueOf(s), StandardCharsets.UTF_8);
    }

    /** Posts multipart parts: name/value pairs; "name:file.txt" sends the value (text or byte[]) as that file's content. */
    public static NutMap upload(AppClient c, String url, Object... parts) throws Exception {
        // The boundary includes the current nanosecond time so that it differs from call to call.
        String b = "hd" + System.nanoTime();
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        for (int i = 0; i < parts.length; i += 2) {
            // "file:a.txt" gives n = [file, a.txt]; a part name with no colon sends a plain field
            // with no file name.
            String[] n = ((String) parts[i]).split(":");
            s.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + n[0] + '"' + (n.length > 1 ? "; filename=\"" + n[1]
                    + "\"\r\nContent-Type: application/octet-stream" : "") + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            // A byte[] value is written as it is; any other value must be a String and is encoded
            // as UTF-8.
            s.write(parts[i + 1] instanceof byte[] d ? d : ((String) parts[i + 1]).getBytes(StandardCharsets.UTF_8));
            s.write("\r\n".getBytes());
        }
        // The closing boundary, with its trailing dashes, ends the body.
        s.write(("--" + b + "--\r\n").getBytes());
        HttpResponse<String> r = c.http.send(HttpRequest.newBuilder(URI.create(AppClient.APP + url))
                .header("Content-Type", "multipart/form-data; boundary=" + b)
                .POST(HttpRequest.BodyPublishers.ofByteArray(s.toByteArray())).build(), HttpResponse.BodyHandlers.ofString());
        // The response must be a JSON object; callers read its code field.
        return Json.fromJson(NutMap.class, r.body());
    }

    /**
     * A plain GET on the app; the body is returned as raw bytes.
     */
    public static byte[] bytes(AppClient c, String url) throws Exception {
        return c.http.send(HttpRequest.newBuilder(URI.create(AppClient.APP + url)).build(), HttpResponse.BodyHandlers.ofByteArray()).body();
    }

    /** The first sheet of an exported workbook (.xls or .xlsx), as text. */
    public static List<List<String>> excel(AppClient c, String url) throws Exception {
        List<List<String>> rows = new ArrayList<>();
        // WorkbookFactory detects whether the bytes are .xls or .xlsx.
        for (Row row : WorkbookFactory.create(new ByteArrayInputStream(bytes(c, url))).getSheetAt(0)) {
            List<String> cells = new ArrayList<>();
            // DataFormatter renders each cell as displayed, so a number cell comes back as text
            // such as "2".
            row.forEach(cell -> cells.add(new DataFormatter().formatCellValue(cell)));
            rows.add(cells);
        }
        return rows;
    }

    /** The first column of the query's rows. */
    public static List<String> col(String sql, Object... args) throws Exception {
        try (Connection db = AppClient.db(); PreparedStatement st = db.prepareStatement(sql)) {
            // JDBC parameters are 1-based, so args[0] fills the first "?".
            for (int i = 0; i < args.length; i++) {
                st.setObject(i + 1, args[i]);
            }
            List<String> out = new ArrayList<>();
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                out.add(rs.getString(1));
            }
            return out;
        }
    }

    public static String one(String sql, Object... args) throws Exception {
        List<String> l = col(sql, args);
        // Returns null when the query has no row.
        return l.isEmpty() ? null : l.get(0);
    }

    public static void exec(String sql, Object... args) throws Exception {
        try (Connection db = AppClient.db(); PreparedStatement st = db.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                st.setObject(i + 1, args[i]);
            }
            st.executeUpdate();
        }
    }

    /** An open activity of the type (1 staff, 2 children) with categories 类1 (作品 甲, 乙) and 类2 (作品 丙); its hdid. */
    public static String activity(AppClient c, int type, String name) throws Exception {
        // The dates from 2020 to 2099 keep the activity within its period, and the two categories
        // take locations 1 and 2 in the order given.
        c.ok("/platform/hd/wmhdMange/doAdd", "hdxx=" + q("{hdname:'" + name + "',hdtype:" + type
                + ",hdkssj:'2020-01-01 00:00:00',hdjssj:'2099-01-01 00:00:00',lbs:[{lname:'类1',zplbs:[{zname:'甲'},{zname:'乙'}]},{lname:'类2',zplbs:[{zname:'丙'}]}]}"));
        // Found again by name, so callers pass a uniq name.
        String hdid = one("select hdid from hd_wm_xx where hdname = ?", name);
        // Opens the activity so it takes submissions.
        c.ok("/platform/hd/wmhdMange/changeStatus", "flag=true&hdid=" + hdid);
        return hdid;
    }

    /**
     * Locations follow the order in the activity: lb(hdid, 1) is 类1.
     */
    public static String lb(String hdid, int location) throws Exception {
        return one("select lid from hd_wm_lb where lhdid = ? and llocation = ?", hdid, location);
    }

    /**
     * zp(lb(hdid, 1), 2) is the work category 乙.
     */
    public static String zp(String lid, int location) throws Exception {
        return one("select zid from hd_wm_zplb where zlid = ? and zlocation = ?", lid, location);
    }

    /**
     * Appends the current nanosecond time, keeping names of separate runs apart.
     */
    public static String uniq(String s) {
        return s + System.nanoTime();
    }

    /** A subject of the bank at the location, its options in order, right ones marked "*"; its id. */
    public static String subject(AppClient c, String name, int location, String... options) throws Exception {
        StringBuilder a = new StringBuilder();
        for (int i = 0; i < options.length; i++) {
            // "*甲" at index 0 becomes {option_txt:'甲',is_yes:true,location:1}; any "*" inside the
            // text is removed as well.
            a.append(i > 0 ? "," : "").append("{option_txt:'").append(options[i].replace("*", "")).append("',is_yes:")
                    .append(options[i].startsWith("*")).append(",location:").append(i + 1).append('}');
        }
        // type '1' is sent for every subject made here.
        c.ok("/platform/hd/zxdt/subject/doAdd", "subject=" + q("{name:'" + name + "',type:'1',location:" + location + ",answer:[" + a + "]}"));
        return one("select id from hd_subject where name = ?", name);
    }

    /** A paper of the subjects; fields adds JSON members such as ",fraction:5"; its id. */
    public static String paper(AppClient c, String name, String fields, String... subjects) throws Exception {
        // The subject ids are sent as a JSON array of {id:...} objects.
        c.ok("/platform/hd/zxdt/papers/doAdd", "papers=" + q("{name:'" + name + "'" + fields + "}") + "&subject=" + q(Json.toJson(
                java.util.Arrays.stream(subjects).map(s -> java.util.Map.of("id", s)).toList())));
        return one("select id from hd_papers where name = ?", name);
    }

    /** The ids of a subject's options, in order. */
    public static List<String> options(String subject) throws Exception {
        return col("select id from hd_subject_answer where subject_id = ? order by location", subject);
    }
}
