/*
 * Tests the proposer's own list and one proposal's detail, using the rows from
 * FytaControllerTest.proposals. The admin's list shows ta1 and ta2 by name. findOne returns basic
 * data under jbxx and the seconders under fyxx. A member can open their own proposal but not
 * another's.
 */
package io.v.nutz.web.controllers.mobile.ta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.AppClient;
import io.v.nutz.Forms;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MytaylControllerTest {

    @Test
    void myProposalsAndOneWithItsSeconders() throws Exception {
        FytaControllerTest.proposals();
        AppClient c = AppClient.admin();
        // Rows are matched by proposal name rather than by id.
        List<Object> mine = FytaControllerTest.ids(c.ok("/mobile/ta/myta/pageData", "pageNumber=1&pageSize=50"), "taname");
        assertTrue(mine.contains("改善食堂") && mine.contains("增加班车"), mine.toString());
        Map<?, ?> one = (Map<?, ?>) c.ok("/mobile/ta/myta/findOne", "id=ta1");
        Map<?, ?> info = (Map<?, ?>) one.get("jbxx");
        assertEquals("教学", info.get("typename"));
        assertEquals("第八届第一次教代会", info.get("jdhallname"));
        // ta1's first seconder is sysadmin, shown by user name.
        assertEquals("系统管理员", ((Map<?, ?>) ((List<?>) one.get("fyxx")).get(0)).get("username"));
        // The detail page embeds the findOne URL for its id.
        assertTrue(c.get("/mobile/ta/myta/detail?id=ta1").body().contains("findOne?id=ta1"));
        assertTrue(c.get("/mobile/ta/myta").body().contains("/mobile/ta/myta/pageData"));
    }

    @Test
    void aMemberSeesOnlyTheirOwnProposal() throws Exception {
        FytaControllerTest.proposals();
        AppClient m = Forms.member("tam9", "会员", "tau9");
        // ta9 is owned by tam9, the member signed in as m.
        AppClient.sql("REPLACE INTO ta_xx VALUES ('ta9', 'TA009', '会员提案', 1, 'tam9', 'tat1', 'tam1', 'tad1', NOW())");
        assertEquals(0, m.call("/mobile/ta/myta/findOne", "id=ta9").getInt("code"));
        // ta1 belongs to sysadmin, so the member gets code 1.
        assertEquals(1, m.call("/mobile/ta/myta/findOne", "id=ta1").getInt("code"));
    }
}
