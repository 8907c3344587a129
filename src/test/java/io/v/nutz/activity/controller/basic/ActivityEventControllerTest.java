/*
 * Drives the activity event pages as the fixture's administrator. The test makes a competition
 * group with SQL, adds a men's individual event and a women's team event, and edits one of them.
 * It then sets age dates on both in one call and filters the page by the isMenWomen codes. It
 * checks that a plain member's posts to every change endpoint are redirected and change nothing,
 * and finally deletes the event.
 */
package io.v.nutz.activity.controller.basic;

import static io.v.nutz.AppClient.sql;
import static io.v.nutz.SysData.one;
import static io.v.nutz.activity.ActivityFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import io.v.nutz.AppClient;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.nutz.lang.util.NutMap;

class ActivityEventControllerTest {

    static final String E = "/platform/activity/basic/event/";

    @Test
    void eventsAndTheirDates() throws Exception {
        AppClient c = client();
        String g = "g" + RUN;
        // A settings row under this fixed parent is what focusGroup lists as a group.
        sql("INSERT INTO activity_basic_settings (id, parentId, name, code) VALUES ('" + g + "', '60f9c36cadce493494a2373cc64d216f', '组" + RUN + "', '" + RUN + "')");
        assertTrue(((List<?>) c.ok(E + "focusGroup", "")).stream().anyMatch(s -> g.equals(((java.util.Map<?, ?>) s).get("id"))));
        // m gets isMenWomen 1 with projectType 2, and w gets isMenWomen 2 with projectType 1. Code
        // 4 below returns w, so projectType 1 is the team kind.
        c.ok(E + "doAdd", form("projectCode", "m" + RUN, "allName", "男子跳远", "competitionCategory", g, "projectType", 2, "isMenWomen", 1));
        c.ok(E + "doAdd", form("projectCode", "w" + RUN, "allName", "女子接力", "competitionCategory", g, "projectType", 1, "isMenWomen", 2));
        String m = ((NutMap) c.ok(E + "getProjectCodeIsExist", "projectCode=m" + RUN)).getString("id");
        String w = one("SELECT id FROM activity_event WHERE projectCode = 'w" + RUN + "'");

        c.ok(E + "doEdit", form("id", m, "note", "改"));
        // Repeating eventIds sends both ids, and both events get the same age range.
        c.ok(E + "doAssignmentDate", form("eventIds", m, "eventIds", w, "startAgeDate", "1970-01-01", "endAgeDate", "2000-12-31"));
        // doEdit sent only id and note, yet allName is unchanged, so fields that are left out keep
        // their stored values.
        assertEquals("改|男子跳远|2000-12-31", one("SELECT CONCAT_WS('|', note, allName, endAgeDate) FROM activity_event WHERE id = '" + m + "'"));
        assertEquals("2000-12-31", one("SELECT endAgeDate FROM activity_event WHERE id = '" + w + "'"));

        // 3: women's events, 4: team events
        List<NutMap> women = ActivityUnionControllerTest.rows(c.ok(E + "pageData", form("group", g, "isMenWomen", 3)));
        // Only w matches code 3. m, a men's individual event, matches neither 3 nor 4.
        assertEquals(List.of(w), women.stream().map(r -> r.getString("id")).toList());
        assertEquals(w, ActivityUnionControllerTest.rows(c.ok(E + "pageData", form("group", g, "isMenWomen", 4))).get(0).getString("id"));
        // men's or women's, and team events
        assertEquals(List.of(w), ActivityUnionControllerTest.rows(c.ok(E + "pageData", form("group", g, "isMenWomen", 2, "isMenWomen", 3, "isMenWomen", 4)))
                .stream().map(r -> r.getString("id")).toList());

        // a member without the event page changes no event
        for (String action : List.of("doAdd", "doEdit", "doAssignmentDate", "doDelete")) {
            // A refused post ends on the 500 page. The action name is the assertion message, so a
            // failure shows which endpoint let the member through.
            assertEquals("/platform/home/500", member().post(E + action, form("id", m, "eventIds", m, "note", "不改")).uri().getPath(), action);
        }
        assertEquals("改", one("SELECT note FROM activity_event WHERE id = '" + m + "'"));

        c.ok(E + "doDelete", "id=" + m);
        // Once the event is deleted, the lookup by code returns null.
        assertNull(c.ok(E + "getProjectCodeIsExist", "projectCode=m" + RUN));
    }
}
