package io.v.nutz.activity;

import io.v.nutz.AppClient;
import io.v.nutz.SysData;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The administrator in a unit of a union, as the activity pages need him: a union and a unit added in system
 * administration (their activity copies come from the listeners), the administrator put in the unit, then a fresh
 * sign-in so that the session holds the unit.
 */
public class ActivityFixture {

    public static final String RUN = Long.toString(System.nanoTime(), 36);

    /** The unit's id (its code); the union's id, which its activity copy keeps. */
    public static String UNIT = "u" + RUN, UNION, ACT_UNION;

    private static AppClient client, member;

    public static synchronized AppClient client() throws Exception {
        if (client == null) {
            AppClient admin = AppClient.admin();
            admin.ok("/platform/sys/union/mange/doAddUnion", form("unionname", "工会" + RUN, "unioncode", "n" + RUN));
            UNION = ACT_UNION = SysData.one("SELECT id FROM sys_union WHERE unioncode = 'n" + RUN + "'");
            admin.ok("/platform/sys/unit/doAdd", form("name", "单位" + RUN, "unitcode", UNIT, "unitlevel", 2, "parentId", "0", "unionid", UNION));
            AppClient.sql("UPDATE sys_user SET unitid = '" + UNIT + "', unionid = '" + UNION + "', sex = '男' WHERE id = 'sysadmin'");
            client = new AppClient();
            client.signIn("sysadmin");
        }
        return client;
    }

    /** A plain member of a union of his own (with its activity copies), signed in. */
    public static synchronized AppClient member() throws Exception {
        if (member == null) {
            member = io.v.nutz.Forms.member("m" + RUN, "成员", "mu" + RUN);
            AppClient.sql("INSERT INTO activity_basic_union (id, unionname, unioncode) VALUES ('mu" + RUN + "', '分工会', 'mu" + RUN + "')",
                    "INSERT INTO activity_basic_unit (id, name, unitcode, unionid, unitlevel) VALUES ('mu" + RUN + "', '学院', 'mu" + RUN + "', 'mu" + RUN + "', 2)");
        }
        return member;
    }

    /** A form of name, value pairs, URL-encoded. */
    public static String form(Object... pairs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            sb.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(String.valueOf(pairs[i + 1]), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }
}
