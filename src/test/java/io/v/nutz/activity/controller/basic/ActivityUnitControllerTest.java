/*
 * Checks the activity unit pages: a parent and a child unit, the parent's hasChildren flag,
 * refusal of a duplicate unit code on both add and edit, the child's edit read back through the
 * parent filter, and deletion of the parent removing both rows.
 */
package io.v.nutz.activity.controller.basic;

import static io.v.nutz.SysData.one;
import static io.v.nutz.activity.ActivityFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import io.v.nutz.AppClient;

import org.junit.jupiter.api.Test;
import org.nutz.lang.util.NutMap;

class ActivityUnitControllerTest {

    static final String U = "/platform/activity/basic/unit/";

    @Test
    void unitTree() throws Exception {
        AppClient c = client();
        String p = "p" + RUN, ch = "c" + RUN;
        c.ok(U + "doAdd", form("id", p, "name", "上级", "unitcode", p, "unitlevel", 1));
        c.ok(U + "doAdd", form("id", ch, "name", "下级", "unitcode", ch, "unitlevel", 2, "parentId", p));
        assertEquals(true, ((NutMap) c.ok(U + "findOne", "id=" + p)).get("hasChildren"));
        // ch's code is already used, so the add returns code 1 with this message instead of
        // failing.
        NutMap dup = c.call(U + "doAdd", form("name", "重复", "unitcode", ch));
        assertEquals(1, dup.getInt("code"));
        assertEquals("单位代码已存在", dup.get("msg"));
        // Giving ch the parent's code is refused in the same way.
        assertEquals(1, c.call(U + "doEdit", form("id", ch, "unitcode", p)).getInt("code"));

        c.ok(U + "doEdit", form("id", ch, "name", "下级改", "unitcode", ch, "unitlevel", 2, "parentId", p));
        NutMap child = ActivityUnionControllerTest.rows(c.ok(U + "pageData", form("parentId", p, "pageNumber", 1, "pageSize", 10))).get(0);
        assertEquals("下级改", child.get("name"));

        c.ok(U + "doDelete", "id=" + p);
        // Only the parent was deleted, yet neither row remains.
        assertNull(one("SELECT id FROM activity_basic_unit WHERE id IN ('" + p + "', '" + ch + "')"));
    }
}
