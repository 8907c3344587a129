/*
 * Drives the children's-activity work pages end to end through an admin client. Two works are
 * submitted into an activity with two categories, then listed with and without a category filter,
 * exported to a spreadsheet, looked up by id and deleted. Database counts confirm each removal. A
 * second test submits as a plain member and reads that member's details back from the export.
 */
package io.v.nutz.hd.controller.ca;

import static io.v.nutz.hd.Hd.*;
import static org.junit.jupiter.api.Assertions.*;

import io.v.nutz.AppClient;
import io.v.nutz.Forms;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class HdChildZpxxControllerTest {

    @Test
    void childrensWorksAreFilteredExportedAndDeleted() throws Exception {
        AppClient c = AppClient.admin();
        String hdid = activity(c, 2, uniq("手工")), l1 = lb(hdid, 1), l2 = lb(hdid, 2);
        // Each string closes the hdlb value and splices in two more fields, so the submitted data
        // reads {hdid:'…',hdlb:'<l1>',zplb:'…',znxm:'甲童'}; this puts one work in each category.
        for (String w : new String[] {l1 + "',zplb:'" + zp(l1, 1) + "',znxm:'甲童", l2 + "',zplb:'" + zp(l2, 1) + "',znxm:'乙童"}) {
            upload(c, "/platform/hd/childhd/sczp/doSubmit", "data", "{hdid:'" + hdid + "',hdlb:'" + w + "'}", "file:a.txt", "A");
        }
        // Filtering by the second category must leave only the second child's work.
        List<Map> list = (List) ((Map) c.ok("/platform/hd/childhd/zpxx/pageData", "pageNumber=1&pageSize=10&hdid=" + hdid + "&hdlb=" + l2)).get("list");
        assertEquals(List.of("乙童"), list.stream().map(m -> m.get("znxm")).toList());
        assertEquals(2, ((List) ((Map) c.ok("/platform/hd/childhd/zpxx/pageData", "pageNumber=1&pageSize=10&hdid=" + hdid)).get("list")).size());
        // The names are sorted because the endpoint's order is not part of what is checked.
        assertEquals(List.of("类1", "类2"), ((List<Map>) c.ok("/platform/hd/childhd/zpxx/gethdlblist", "id=" + hdid)).stream().map(m -> m.get("lname")).sorted().toList());
        assertEquals(2, ((List) c.ok("/platform/hd/childhd/zpxx/gethdzplblist", "id=" + l1)).size());
        assertTrue(c.get("/platform/hd/childhd/zpxx/initHdxxlist").body().contains(hdid));
        String id = (String) list.get(0).get("id");
        assertEquals("a.txt", ((Map) ((List) c.ok("/platform/hd/childhd/zpxx/findOneById", "id=" + id)).get(0)).get("filename"));
        List<List<String>> xls = excel(c, "/platform/hd/childhd/zpxx/exportExcel?hdname=zp&hdid=" + hdid);
        // One header row plus the two submitted works.
        assertEquals(3, xls.size());
        assertEquals("子女姓名", xls.get(0).get(1));
        c.ok("/platform/hd/childhd/zpxx/dodelete", "id=" + id);
        // Both subqueries must be zero, so the work row and its file records are removed together.
        assertEquals("0", one("select (select count(*) from hd_ca_sbxx where id = ?) + (select count(*) from sys_file where reid = ?)", id, id));
        assertTrue(c.get("/platform/hd/childhd/zpxx").body().contains("子女活动作品信息"));
    }

    @Test
    void theExportShowsTheStaffMembersPhone() throws Exception {
        AppClient c = AppClient.admin(), m = Forms.member("hdzp_m", "会员", "HDU");
        String hdid = activity(c, 2, uniq("手工"));
        upload(m, "/platform/hd/childhd/sczp/doSubmit", "data", "{hdid:'" + hdid + "',znxm:'丙童'}", "file:a.txt", "A");
        // subList(2, 5) takes columns 2 to 4 of the member's data row, which hold the name, the
        // login name and the phone.
        assertEquals(List.of("会员", "hdzp_m", "139"), excel(c, "/platform/hd/childhd/zpxx/exportExcel?hdname=zp&hdid=" + hdid).get(1).subList(2, 5));
    }
}
