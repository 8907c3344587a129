/*
 * Checks the athlete and result entry endpoints for a school activity. It seeds one activity with
 * one shot-put event, and one existing user in UNIT. It then counts the activity under different
 * isMenWomen filters. It adds athletes through doAddUser: one clash of login name and display name
 * is refused, one known user is entered, and one new user is created. It then posts results twice
 * and reads them back in rank order.
 */
package io.v.nutz.activity.controller.school;

import static io.v.nutz.AppClient.sql;
import static io.v.nutz.SysData.one;
import static io.v.nutz.activity.ActivityFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import io.v.nutz.AppClient;

import java.util.List;
import java.util.Map;

import org.apache.shiro.crypto.hash.Sha256Hash;
import org.apache.shiro.util.ByteSource;
import org.junit.jupiter.api.Test;
import org.nutz.lang.util.NutMap;

class ActivityResultsControllerTest {

    static final String R = "/platform/activity/results/input/";

    @Test
    void athletesAndResults() throws Exception {
        AppClient c = client();
        // known is seeded below so doAddUser finds it; fresh is never seeded, so doAddUser has to
        // create that user.
        String s = "r" + RUN, ev = "w" + RUN, known = "k" + RUN, fresh = "f" + RUN;
        sql("INSERT INTO activity_school (id, name, close, isSave) VALUES ('" + s + "', '追记赛', 0, 0)",
            "INSERT INTO activity_event (id, allName, projectType, isMenWomen) VALUES ('" + ev + "', '铅球', 2, 1)",
            "INSERT INTO activity_school_event (id, activityId, eventId) VALUES ('" + s + "', '" + s + "', '" + ev + "')",
            "INSERT INTO sys_user (id, loginname, username, sex, unitid) VALUES ('" + known + "', '" + known + "', '已有', '男', '" + UNIT + "')");
        // A single isMenWomen value of 2 still counts the activity, and so does no filter at all
        // on the next line.
        assertEquals(1, ((NutMap) c.ok(R + "pageData", form("activityId", s, "isMenWomen", 2))).getInt("totalCount"));
        assertEquals(1, ((NutMap) c.ok(R + "pageData", form("activityId", s))).getInt("totalCount"));
        // men's or women's, and team events: not this men's individual one
        assertEquals(0, ((NutMap) c.ok(R + "pageData", form("activityId", s, "isMenWomen", 2, "isMenWomen", 3, "isMenWomen", 4))).getInt("totalCount"));

        // an athlete: a login name taken under another name is refused, a known one is entered, a new one is made
        String athlete = "activityId=" + s + "&eventId=" + ev + "&awardsMode=1&unitId=" + UNIT + "&";
        // call is used here because the request is expected to fail, so its msg can be read:
        // known's login name is sent with a different username.
        NutMap refused = c.call(R + "doAddUser", athlete + form("loginname", known, "username", "别人"));
        assertEquals("工号已存在，请检查姓名和工号是否一致！", refused.get("msg"));
        c.ok(R + "doAddUser", athlete + form("loginname", known, "username", "已有"));
        c.ok(R + "doAddUser", athlete + form("loginname", fresh, "username", "新人", "sex", "男"));
        // The apply row made for the new athlete carries ACT_UNION as its activityUnionId.
        assertEquals(ACT_UNION, one("SELECT a.activityUnionId FROM activity_school_apply a JOIN sys_user u ON u.id = a.userId WHERE u.loginname = '" + fresh + "'"));
        List<?> athletes = (List<?>) c.ok(R + "getUserList", form("activityId", s, "eventId", ev, "isMenWomen", 1));
        assertEquals(2, athletes.size());

        // results sent again replace the earlier ones; they come back by rank
        String freshId = one("SELECT id FROM sys_user WHERE loginname = '" + fresh + "'");
        String salt = one("SELECT salt FROM sys_user WHERE id = '" + freshId + "'");
        // The created user's stored password must differ from the SHA-256 hash, over 1024
        // iterations with the user's own salt, of the placeholder string.
        assertNotEquals(new Sha256Hash("CHANGE_ME", ByteSource.Util.bytes(salt), 1024).toHex(), one("SELECT password FROM sys_user WHERE id = '" + freshId + "'"));
        String r = "{\"activityId\":\"" + s + "\",\"eventId\":\"" + ev + "\",\"isTeamPersonal\":1,\"userId\":\"";
        c.ok(R + "doAdd", form("activityId", s, "eventId", ev, "activityResults", "[" + r + known + "\",\"ranking\":1}]"));
        // The second post replaces the first. known moves to ranking 2 and freshId takes ranking
        // 1, so the list read back starts with 新人.
        c.ok(R + "doAdd", form("activityId", s, "eventId", ev, "activityResults",
                "[" + r + known + "\",\"ranking\":2,\"integral\":5}," + r + freshId + "\",\"ranking\":1,\"integral\":7}]"));
        List<?> results = (List<?>) c.ok(R + "getUserData", form("activityId", s, "eventId", ev));
        assertEquals(List.of("新人", "已有"), results.stream().map(m -> ((Map<?, ?>) m).get("username")).toList());
    }
}
