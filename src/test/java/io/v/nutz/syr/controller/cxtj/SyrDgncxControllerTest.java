/*
 * Checks the dgncx paging query against three syr_xx rows that courses() seeds, a seed the goodkt
 * test reuses. Results are compared as sorted xmmc lists across year and union filters, name
 * filters, sorting, and malformed search and sort names, and the page itself must reference its
 * data URL.
 */
package io.v.nutz.syr.controller.cxtj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.AppClient;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class SyrDgncxControllerTest {

    /** Three courses: 课题甲 (2026, good), 课题乙 (2026), 课题丙 (2025, good, not yet past state 10). */
    static void courses() throws Exception {
        // REPLACE lets courses() run again, both in later runs and from the other test class,
        // without key clashes.
        AppClient.sql("REPLACE INTO syr_state (id, name) VALUES (5, '草稿'), (20, '已评价')",
                "REPLACE INTO syr_xx (id, userid, ghid, dwid, dwname, xmmc, sbrq, state, isgood) VALUES"
                        + " ('sy1', 'sysadmin', 'syu1', 'syd1', '计算机学院', '课题甲', '2026-03-01', 20, 1),"
                        + " ('sy2', 'sysadmin', 'syu1', 'syd1', '计算机学院', '课题乙', '2026-04-01', 20, 0),"
                        + " ('sy3', 'sysadmin', 'syu1', 'syd1', '计算机学院', '课题丙', '2025-05-01', 5, 1)");
    }

    /**
     * Pulls xmmc from the page's list and sorts it, so assertions do not depend on the query
     * order; 课题乙 comes before 课题甲 because 乙 is U+4E59 and 甲 is U+7532.
     */
    static List<Object> names(Object page) {
        return ((List<?>) ((Map<?, ?>) page).get("list")).stream().map(r -> ((Map<?, ?>) r).get("xmmc")).sorted().collect(Collectors.toList());
    }

    @Test
    void coursesOfAYearPastTheDraftState() throws Exception {
        courses();
        AppClient c = AppClient.admin();
        String p = "/platform/syr/cxtj/dgncx/pageData";
        assertEquals(List.of("课题乙", "课题甲"), names(c.ok(p, "pageNumber=1&pageSize=50&year=2026&unionid=syu1")));
        assertEquals(List.of("课题甲"), names(c.ok(p, "pageNumber=1&pageSize=50&unionid=syu1&xmmc=甲&pageOrderName=xx.sbrq&pageOrderBy=desc")));
        // The only 2025 row is 课题丙, which is in state 5, so the year filter returns nothing.
        assertEquals(List.of(), names(c.ok(p, "pageNumber=1&pageSize=50&year=2025&unionid=syu1")));
        // a plain column searches; a search or sort name that is no column is left out
        assertEquals(List.of("课题乙"), names(c.ok(p, "pageNumber=1&pageSize=50&unionid=syu1&searchName=xx.xmmc&searchKeyword=乙")));
        // Both names carry a trailing ")" and are dropped, so no keyword filter applies: the two
        // 2026 rows come back, and the state-5 row is still absent.
        assertEquals(List.of("课题乙", "课题甲"), names(c.ok(p, "pageNumber=1&pageSize=50&unionid=syu1&searchName=xx.xmmc)&searchKeyword=乙&pageOrderName=xx.sbrq)&pageOrderBy=desc")));
        // The page HTML must embed the pageData URL it loads from.
        assertTrue(c.get("/platform/syr/cxtj/dgncx").body().contains(p));
    }
}
