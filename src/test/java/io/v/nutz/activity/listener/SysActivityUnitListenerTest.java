/*
 * Checks that the units and unions kept in system administration show up in the activity module's
 * unit and union lookups. The check is made first as seeded, then after renaming each one through
 * the system-administration edit endpoints.
 */
package io.v.nutz.activity.listener;

import static io.v.nutz.SysData.one;
import static io.v.nutz.activity.ActivityFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import io.v.nutz.AppClient;

import java.util.Map;

import org.junit.jupiter.api.Test;

class SysActivityUnitListenerTest {

    @Test
    void unitsAndUnionsOfSystemAdministrationReachTheActivityLists() throws Exception {
        AppClient c = client(); // added a union and a unit in system administration
        Map<?, ?> unit = (Map<?, ?>) c.ok("/platform/activity/basic/unit/findOne", "id=" + UNIT);
        assertEquals("单位" + RUN, unit.get("name"));
        assertEquals(UNION, unit.get("unionid"));
        assertTrue(c.get("/platform/activity/basic/union/getActivityUnions").body().contains("工会" + RUN));

        // Renames the unit through system administration, then reads the new name back through the
        // activity unit lookup.
        c.ok("/platform/sys/unit/doEdit", form("id", UNIT, "name", "改名" + RUN, "unitcode", UNIT, "unitlevel", 2, "parentId", "0", "unionid", UNION));
        assertEquals("改名" + RUN, ((Map<?, ?>) c.ok("/platform/activity/basic/unit/findOne", "id=" + UNIT)).get("name"));
        c.ok("/platform/sys/union/mange/doEditUnion", form("id", UNION, "unionname", "改工会" + RUN, "unioncode", "n" + RUN));
        // The union's rename reaches activity_basic_union, which has isEnable 1.
        assertEquals("改工会" + RUN + "|1", one("SELECT CONCAT_WS('|', unionname, isEnable) FROM activity_basic_union WHERE id = '" + UNION + "'"));
    }
}
