/*
 * Opens each listed management and care-data page as the admin and checks that it answers 200 and
 * carries its title in an h1 element.
 */
package io.v.nutz.web.controllers.platform.sys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.AppClient;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class SysPagesTest {

    @Test
    void everyPageOfThePartOpensWithItsTitle() throws Exception {
        AppClient c = AppClient.admin();
        // Each pair is a path and the exact text expected between <h1> and </h1>; a new page to
        // check is a new pair here.
        String[][] pages = {{"/platform/sys/union/mange", "工会管理"}, {"/platform/sys/unit", "单位管理"}, {"/platform/sys/welfare/unit/mange", "福利单位管理"},
                {"/platform/sys/club/mange", "社团管理"}, {"/platform/sys/club/users", "社团成员管理"}, {"/platform/sys/club/sq", "申请入团"},
                {"/platform/sys/club/sq/mobile", "我的社团"}, {"/platform/sys/club/sh/clubsh", "社团入团审核"}, {"/platform/sys/club/sh/schoolsh", "学校入团审核"},
                {"/platform/sys/club/sh/mobile", "社团入团审核"}, {"/platform/sys/club/sh/schoolAudit", "学校入团审核"}, {"/platform/sys/club/clubUserCount", "社团人数统计"},
                {"/platform/caredata/staff", "职工关怀数据"}, {"/platform/caredata/union", "工会关怀数据"}};
        for (String[] page : pages) {
            HttpResponse<String> r = c.get(page[0]);
            assertEquals(200, r.statusCode(), page[0]);
            // The failure message carries the path and the whole body, so a missing title shows
            // what was rendered instead.
            assertTrue(r.body().contains("<h1>" + page[1] + "</h1>"), page[0] + " -> " + r.body());
        }
    }
}
