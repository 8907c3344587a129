/*
 * Checks the award information of children's activities. The first test counts a person's awards
 * as the number of different work categories they entered and checks both Excel exports' headers
 * and contents. The second checks that works in another activity are not counted in this
 * activity's exports.
 */
package io.v.nutz.hd.controller.ca;

import static io.v.nutz.hd.Hd.*;
import static org.junit.jupiter.api.Assertions.*;

import io.v.nutz.AppClient;
import io.v.nutz.Forms;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class HdChildHjxxControllerTest {

    @Test
    void awardsCountEachPersonsWorkCategories() throws Exception {
        AppClient c = AppClient.admin();
        String hdid = activity(c, 2, uniq("歌唱")), l1 = lb(hdid, 1);
        // Three works in 类1: one in 甲 and two in 乙, so two distinct categories and an hjcount of
        // 2.
        for (String z : new String[] {zp(l1, 1), zp(l1, 2), zp(l1, 2)}) {
            upload(c, "/platform/hd/childhd/sczp/doSubmit", "data", "{hdid:'" + hdid + "',hdlb:'" + l1 + "',zplb:'" + z + "',mobile:'13800000000'}", "file:a.txt", "A");
        }
        Map row = (Map) ((List) ((Map) c.ok("/platform/hd/childhd/hjxx/pageData", "pageNumber=1&pageSize=10&hdid=" + hdid)).get("list")).get(0);
        assertEquals(List.of("sysadmin", 2), List.of(row.get("loginname"), row.get("hjcount")));
        // num=1 exports one row per person; num=2 exports one row per department union.
        List<List<String>> xls = excel(c, "/platform/hd/childhd/hjxx/exportExcel?num=1&hdid=" + hdid);
        assertEquals(List.of("姓名", "工资号", "手机号", "单位", "部门工会", "获奖次数"), xls.get(0));
        assertTrue(xls.get(1).containsAll(List.of("系统管理员", "13800000000")));
        assertEquals(List.of("部门工会", "参加人数", "应发奖品数"), excel(c, "/platform/hd/childhd/hjxx/exportExcel?num=2&hdid=" + hdid).get(0));
        assertTrue(c.get("/platform/hd/childhd/hjxx").body().contains("子女活动获奖信息"));
    }

    @Test
    void theExportsCountTheWorksOfThisActivityOnly() throws Exception {
        AppClient c = AppClient.admin(), m = Forms.member("hdhj_m", "会员", "HDU");
        String hdid = activity(c, 2, uniq("歌唱")), other = activity(c, 2, uniq("舞蹈")), l1 = lb(hdid, 1), l2 = lb(other, 1);
        // Each entry splices a JSON fragment after hdid: two works in this activity (甲, 乙) and one
        // in the other activity.
        for (String w : new String[] {hdid + "',hdlb:'" + l1 + "',zplb:'" + zp(l1, 1), hdid + "',hdlb:'" + l1 + "',zplb:'" + zp(l1, 2), other + "',hdlb:'" + l2 + "',zplb:'" + zp(l2, 1)}) {
            upload(m, "/platform/hd/childhd/sczp/doSubmit", "data", "{hdid:'" + w + "'}", "file:a.txt", "A");
        }
        // Column 5, 获奖次数, is 2, not 3, because the work in the other activity is left out.
        assertEquals("2", excel(c, "/platform/hd/childhd/hjxx/exportExcel?num=1&hdid=" + hdid).get(1).get(5));
        String union = one("select unionname from sys_union where id = (select unionid from sys_user where id = 'hdhj_m')");
        // The member's union row shows one participant and two prizes.
        assertTrue(excel(c, "/platform/hd/childhd/hjxx/exportExcel?num=2&hdid=" + hdid).contains(List.of(union, "1", "2")));
    }
}
