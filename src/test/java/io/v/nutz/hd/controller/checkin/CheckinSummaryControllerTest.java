/*
 * Checks the per-person check-in summary. Four check-ins are seeded for the admin, and the last
 * one lies outside the queried range. Both the paged data and the spreadsheet export must then
 * report the same name, login and count for that person.
 */
package io.v.nutz.hd.controller.checkin;

import static io.v.nutz.hd.Hd.*;
import static org.junit.jupiter.api.Assertions.*;

import io.v.nutz.AppClient;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CheckinSummaryControllerTest {

    @Test
    void checkInsAreCountedPerPersonInTheDatesAndExported() throws Exception {
        AppClient c = AppClient.admin();
        String name = uniq("读书");
        upload(c, "/platform/hd/checkinManage/doAdd", "data", "{hdname:'" + name + "'}", "files:bg.png", "BG");
        String hdid = one("select hdid from hd_checkin where hdname = ?", name);
        for (String day : new String[] {"2026-03-01", "2026-03-02", "2026-03-02", "2026-04-01"}) {
            exec("insert into hd_checkin_content (id, hdid, userid, time) values (?, ?, 'sysadmin', ?)", uniq("c"), hdid, day + " 08:00:00");
        }
        // The range starts with & so it can follow other query parameters; after the ? in the
        // export URL it only adds an empty first parameter.
        String range = "&start=2026-03-01&end=2026-03-31&hdid=" + hdid;
        Map row = (Map) ((List) ((Map) c.ok("/platform/hd/checkinManage/summary/data", "pageNumber=1&pageSize=10" + range)).get("list")).get(0);
        // The row outside the range must not count towards this total of 2.
        assertEquals(List.of("sysadmin", 2), List.of(row.get("loginname"), row.get("count")));
        List<List<String>> xls = excel(c, "/platform/hd/checkinManage/summary/doExport?" + range);
        assertEquals(List.of("姓名", "工号", "打卡次数"), xls.get(0).subList(0, 3));
        // The export's first data row repeats the count from the paged data as text.
        assertEquals(List.of("系统管理员", "sysadmin", "2"), xls.get(1).subList(0, 3));
        assertTrue(c.get("/platform/hd/checkinManage/summary").body().contains("/platform/hd/checkinManage/summary/data"));
    }
}
