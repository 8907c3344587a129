package io.v.nutz.web.controllers.platform.sys;

import static io.v.nutz.SysData.one;
import static io.v.nutz.SysData.js;
import static io.v.nutz.SysData.uid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.AppClient;
import io.v.nutz.SysData;

import org.junit.jupiter.api.Test;

class SysUnitMangeControllerTest {

    static final String U = "/platform/sys/unit/";

    @Test
    void unitsAddEditLeadersDeleteAndReachTheListeners() throws Exception {
        AppClient c = AppClient.admin();
        String a = uid(), b = uid(), child = uid();
        c.ok(U + "doAdd", "unitcode=" + a + "&name=甲院&parentId=0&unitlevel=2");
        c.ok(U + "doAdd", "unitcode=" + b + "&name=乙院&parentId=0&unitlevel=2");
        c.ok(U + "doAdd", "unitcode=" + child + "&name=甲系&parentId=" + a + "&unitlevel=3");
        assertEquals("单位代码已存在", c.call(U + "doAdd", "unitcode=" + a + "&name=重复&parentId=0").getString("msg"));
        // the insert reached the proposal listener, through SysCommonDataChangeCenter
        assertEquals("甲院", one("select unitName from proposal_undertake where unitCode = '" + a + "'"));

        String tree = js(c.ok(U + "getUnitTreeData", ""));
        assertTrue(tree.contains(a) && tree.contains(child), tree);
        assertTrue(js(c.ok(U + "pageData", "parentId=" + a)).contains("甲系"));

        c.ok(U + "doEdit", "id=" + a + "&unitcode=" + a + "&name=甲学院&parentId=0&unitlevel=2");
        assertEquals("甲学院", one("select unitName from proposal_undertake where unitCode = '" + a + "'"));
        assertEquals("单位代码已存在", c.call(U + "doEdit", "id=" + b + "&unitcode=" + a + "&name=乙院").getString("msg"));

        String leader = SysData.user("l" + a, a, "", "男", "在职");
        c.ok(U + "doSetProposalAdminUser", "userIds=" + leader + "&unitId=" + a + "&type=2");
        assertTrue(js(c.ok(U + "findPersonByUnitId", "unitId=" + a)).contains("单位负责人"));
        assertTrue(js(c.ok(U + "findProposalPersonByUnitId", "unitId=" + a + "&type=2")).contains(leader));

        c.ok(U + "doDelete", "id=" + a);
        assertNull(one("select id from sys_unit where id in ('" + a + "', '" + child + "')"));
        assertNull(one("select id from proposal_undertake where unitCode = '" + a + "'"));
    }
}
