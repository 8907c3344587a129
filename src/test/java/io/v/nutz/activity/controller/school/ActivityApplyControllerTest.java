/*
 * Covers applying to a school meet. meet writes a meet, two events, their links and one team with
 * SQL, then adds three people through addUser and puts the whole unit in the meet's scope. The
 * test applies one person alone and two as a team, checks status, awardsMode and union on the
 * saved entries, resends the team list, and shows that a member of another union can neither
 * withdraw entries nor add people. It then withdraws by person and event and by entry id, leaving
 * one entry.
 */
package io.v.nutz.activity.controller.school;

import static io.v.nutz.AppClient.sql;
import static io.v.nutz.SysData.one;
import static io.v.nutz.activity.ActivityFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import io.v.nutz.AppClient;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.nutz.lang.util.NutMap;

class ActivityApplyControllerTest {

    static final String A = "/platform/activity/apply/";

    /** A school meet with an individual and a team event, two teams, and three new people in the fixture's unit. */
    static String[] meet(AppClient c) throws Exception {
        // The returned ids are laid out as meet, individual event, team event, then the three
        // people.
        String s = "s" + RUN, ev1 = "i" + RUN, ev2 = "e" + RUN;
        sql("INSERT INTO activity_school (id, name, applyStartTime, applyEndTime, startTime, applyWay, activityGroupId, close, isSave) VALUES ('"
                + s + "', '运动会', '2026-12-01', '2026-12-31', '2027-01-05', '[1]', '" + s + "', 0, 0)",
            "INSERT INTO activity_event (id, allName, projectType, isMenWomen) VALUES ('" + ev1 + "', '100米', 2, 1), ('" + ev2 + "', '接力', 1, 2)",
            "INSERT INTO activity_school_event (id, activityId, eventId, awardsMode) VALUES ('x" + RUN + "', '" + s + "', '" + ev1 + "', '1'), ('y" + RUN + "', '" + s + "', '" + ev2 + "', '2')",
            "INSERT INTO activity_school_team (id, activityId, eventId, name, location) VALUES ('k" + RUN + "', '" + s + "', '" + ev2 + "', '一队', 1)");
        // Slots 3 to 5 are filled by the addUser loop below.
        String[] ids = {s, ev1, ev2, null, null, null};
        for (int i = 0; i < 3; i++) {
            // Person 0 is male and the other two are female. addUser returns the new user's id.
            ids[3 + i] = (String) c.ok(A + "addUser", form("username", "人" + i, "loginname", RUN + i, "sex", i == 0 ? "男" : "女", "unitId", UNIT));
        }
        // The scope group is the meet id, matching activityGroupId above, and it takes every user
        // of the unit, sysadmin included.
        sql("INSERT INTO activity_user_scope (groupId, userId) SELECT '" + s + "', id FROM sys_user WHERE unitid = '" + UNIT + "'");
        return ids;
    }

    static String apply(String s, String ev, String user, String team) {
        // One entry as JSON. teamId is added only when a team is given.
        return "{\"activityId\":\"" + s + "\",\"eventId\":\"" + ev + "\",\"userId\":\"" + user + "\",\"unitId\":\"" + UNIT + "\",\"identity\":1"
                + (team == null ? "" : ",\"teamId\":\"" + team + "\"") + "}";
    }

    @Test
    void applyAloneAndAsTeamThenWithdraw() throws Exception {
        AppClient c = client();
        String[] m = meet(c);
        String s = m[0], ev1 = m[1], ev2 = m[2], team = "k" + RUN;
        // pass true gives status 2, and the entry takes awardsMode 1 and the fixture's union, as
        // checked below.
        c.ok(A + "doApply", form("eventId", ev1, "pass", true, "data", "[]", "appliedData3", "[" + apply(s, ev1, m[3], null) + "]"));
        // pass false leaves the two team entries at status 0 with awardsMode 2, while m[3] also
        // gets an individual entry on ev2 through appliedData3.
        c.ok(A + "doApply", form("eventId", ev2, "pass", false, "appliedData3", "[" + apply(s, ev2, m[3], null) + "]",
                "data", "[" + apply(s, ev2, m[4], team) + "," + apply(s, ev2, m[5], team) + "]"));
        assertEquals("2|1|" + ACT_UNION, one("SELECT CONCAT_WS('|', status, awardsMode, activityUnionId) FROM activity_school_apply WHERE eventId = '" + ev1 + "'"));
        assertEquals("0|2", one("SELECT CONCAT_WS('|', status, awardsMode) FROM activity_school_apply WHERE userId = '" + m[4] + "'"));
        // getActivityCount counts the team's two members and returns the number as bare text.
        assertEquals("2", c.post(A + "getActivityCount", "teamId=" + team).body());

        NutMap info = (NutMap) c.ok(A + "getUniteApplyInfo", form("activityId", s, "eventId", ev2, "schoolEventId", "y" + RUN));
        assertEquals(2, ((List<?>) info.get("awardsModeT")).size());
        assertEquals(team, ((Map<?, ?>) ((List<?>) info.get("team")).get(0)).get("id"));
        assertEquals(1, ((NutMap) c.ok(A + "applyPageData", form("activityId", s, "eventId", ev1))).getInt("totalCount"));

        // a team list sent again replaces that event's team entries, not its individual ones
        c.ok(A + "doApply", form("eventId", ev2, "pass", true, "appliedData3", "[]", "data", "[" + apply(s, ev2, m[4], team) + "]"));
        // Before the resend there were three ev2 entries: m[3] individual with mode 1, and m[4]
        // and m[5] on the team. Resending only m[4] drops m[5], which leaves "1,2".
        assertEquals("1,2", one("SELECT GROUP_CONCAT(awardsMode ORDER BY awardsMode) FROM activity_school_apply WHERE eventId = '" + ev2 + "'"));

        // a member of another union withdraws no entry of this union, and makes no people
        AppClient other = member();
        // The remaining team entry, which is m[4]'s.
        String entry = one("SELECT id FROM activity_school_apply WHERE eventId = '" + ev2 + "' AND awardsMode = '2'");
        assertEquals(1, other.call(A + "doDelete", "id=" + entry).getInt("code"));
        // The results of these two calls are not checked. Only the entry and user checks below
        // matter.
        other.post(A + "doDeleteTeamUser", "id=" + entry);
        other.ok(A + "joinMemberFamily", "applysId=" + entry);
        assertEquals("/platform/home/500", other.post(A + "addUser", form("username", "外人", "loginname", "z" + RUN, "unitId", UNIT)).uri().getPath());
        // The entry is still there, and no user with the outsider's login name was made.
        assertEquals(entry + "|0", one("SELECT CONCAT(a.id, '|', (SELECT COUNT(*) FROM sys_user WHERE loginname = 'z" + RUN + "')) FROM activity_school_apply a WHERE id = '" + entry + "'"));

        // withdrawals: by person and event, and by entry
        c.ok(A + "doDeleteApply", form("activityId", s, "eventId", ev1, "userId", m[3]));
        c.ok(A + "doDelete", "id=" + one("SELECT id FROM activity_school_apply WHERE eventId = '" + ev2 + "' AND awardsMode = '2'"));
        // After both withdrawals, only m[3]'s individual ev2 entry remains.
        assertEquals(m[3], one("SELECT GROUP_CONCAT(userId) FROM activity_school_apply WHERE activityId = '" + s + "'"));
    }
}
