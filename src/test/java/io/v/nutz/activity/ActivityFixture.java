package io.v.nutz.activity;

import io.v.nutz.AppClient;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;

/**
 * The administrator in a unit of a union, as the activity pages need him: a system union and unit (made here with
 * JDBC), their activity copies made through the activity pages, then a fresh sign-in so that the session holds the unit.
 */
public class ActivityFixture {

    public static final String RUN = Long.toString(System.nanoTime(), 36);

    public static final String UNIT = "u" + RUN, UNION = "n" + RUN, ACT_UNION = "a" + RUN;

    private static AppClient client;

    public static synchronized AppClient client() throws Exception {
        if (client == null) {
            AppClient admin = AppClient.admin();
            sql("INSERT INTO sys_union (id, unionname, unioncode, isEnable) VALUES ('" + UNION + "', '工会" + RUN + "', '" + UNION + "', 1)",
                "INSERT INTO sys_unit (id, name, unitcode, unitlevel, unionid, hasChildren) VALUES ('" + UNIT + "', '单位" + RUN + "', '" + UNIT + "', 2, '" + UNION + "', 0)",
                "UPDATE sys_user SET unitid = '" + UNIT + "', unionid = '" + UNION + "', sex = '男' WHERE id = 'sysadmin'");
            admin.ok("/platform/activity/basic/union/doAddUnion", form("id", ACT_UNION, "unionname", "学会" + RUN, "unioncode", ACT_UNION));
            admin.ok("/platform/activity/basic/unit/doAdd", "id=" + UNIT + "&name=" + UNIT + "&unitcode=" + UNIT + "&unitlevel=2&unionid=" + ACT_UNION);
            client = new AppClient();
            client.signIn("sysadmin");
        }
        return client;
    }

    /** A form of name, value pairs, URL-encoded. */
    public static String form(Object... pairs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            sb.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(String.valueOf(pairs[i + 1]), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    public static void sql(String... statements) throws Exception {
        try (Connection c = AppClient.db(); Statement s = c.createStatement()) {
            for (String sql : statements) {
                s.execute(sql);
            }
        }
    }

    public static String one(String sql) throws Exception {
        try (Connection c = AppClient.db(); var rs = c.createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
