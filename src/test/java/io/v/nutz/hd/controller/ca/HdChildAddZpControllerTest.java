/*
 * Checks the children's works upload against open activities. The first test submits a work with
 * two files, lists and opens it, edits it while deleting one file and adding another, and checks
 * downloads and photo previews. The second checks that a member cannot change another person's
 * work or files and that a failed file upload leaves no work behind. The third checks that the
 * union name returned is that of the signed-in person's unit.
 */
package io.v.nutz.hd.controller.ca;

import static io.v.nutz.hd.Hd.*;
import static org.junit.jupiter.api.Assertions.*;

import io.v.nutz.AppClient;
import io.v.nutz.Forms;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class HdChildAddZpControllerTest {

    @Test
    void childrensWorksAreSubmittedToOpenActivitiesAndEdited() throws Exception {
        AppClient c = AppClient.admin();
        // Type 2 makes a children's activity; lid is category 类1.
        String hdid = activity(c, 2, uniq("绘画")), lid = lb(hdid, 1);
        assertTrue(c.get("/platform/hd/childhd/sczp/initformHdxxlist").body().contains(hdid));
        c.ok("/platform/hd/wmhdMange/changeStatus", "flag=false&hdid=" + hdid);
        // Closing the activity takes it off the submission form's list.
        assertFalse(c.get("/platform/hd/childhd/sczp/initformHdxxlist").body().contains(hdid));
        // zp(lid, 2) is 乙, as the list row shows below; two files go with the work.
        assertEquals(0, upload(c, "/platform/hd/childhd/sczp/doSubmit", "data", "{hdid:'" + hdid + "',hdlb:'" + lid + "',zplb:'" + zp(lid, 2)
                + "',zpzt:'家',znxm:'小明',znnl:'8',zngx:'父子'}", "file:a.txt", "AAA", "file:b.png", "BBB").getInt("code"));
        String id = one("select id from hd_ca_sbxx where hdid = ?", hdid);
        Map row = (Map) ((List) ((Map) c.ok("/platform/hd/childhd/sczp/pageData", "pageNumber=1&pageSize=10&hdid=" + hdid)).get("list")).get(0);
        assertEquals(List.of("小明", "类1", "乙", "系统管理员"), List.of(row.get("znxm"), row.get("hdlbname"), row.get("zplbname"), row.get("sbrname")));
        Map one = (Map) c.ok("/platform/hd/childhd/sczp/findOne", "id=" + id);
        // findOne puts the .png into piclist and the .txt into vadlist.
        assertEquals(1, ((List) one.get("piclist")).size());
        String a = (String) ((Map) ((List) one.get("vadlist")).get(0)).get("filepath");
        // Deletes a.txt by its stored path and adds c.txt while renaming the work.
        assertEquals(0, upload(c, "/platform/hd/childhd/sczp/doEdit", "data", "{id:'" + id + "',zpzt:'我的家'}", "readytodelfile", "['" + a + "']",
                "file:c.txt", "CCC").getInt("code"));
        assertEquals(List.of("b.png", "c.txt"), col("select filename from sys_file where reid = ? order by filename", id));
        // The deleted file downloads as an empty body.
        assertEquals(0, bytes(c, "/platform/hd/wmhd/downLoad?filename=a&filepath=" + q(a)).length);
        assertEquals("我的家", one("select zpzt from hd_ca_sbxx where id = ?", id));
        // A file written under target can be previewed; a path climbing out of it gives an empty
        // body.
        Path pic = Files.writeString(Path.of("target", uniq("p") + ".png"), "PIC");
        assertEquals("PIC", new String(bytes(c, "/platform/hd/childhd/sczp/previewPhoto?url=" + pic)));
        assertEquals(0, bytes(c, "/platform/hd/childhd/sczp/previewPhoto?url=../../etc/hostname").length);
        assertTrue(c.get("/platform/hd/childhd/sczp").body().contains("子女活动作品上传"));
    }

    @Test
    void aPersonEditsOnlyTheirOwnWorksAndFilesAndAFailedUploadLeavesNoWork() throws Exception {
        AppClient c = AppClient.admin(), m = Forms.member("hdca_m", "会员", "HDU");
        String hdid = activity(c, 2, uniq("剪纸")), url = "/platform/hd/childhd/sczp/";
        upload(c, url + "doSubmit", "data", "{hdid:'" + hdid + "',zpzt:'甲'}", "file:a.txt", "A");
        upload(m, url + "doSubmit", "data", "{hdid:'" + hdid + "',zpzt:'乙'}", "file:b.txt", "B");
        String a = one("select id from hd_ca_sbxx where hdid = ? and zpzt = '甲'", hdid), b = one("select id from hd_ca_sbxx where hdid = ? and zpzt = '乙'", hdid);
        String path = one("select filepath from sys_file where reid = ?", a);
        // Editing another person's work answers code 1, and that work and its file stay as they
        // were.
        assertEquals(1, upload(m, url + "doEdit", "data", "{id:'" + a + "',zpzt:'改'}", "readytodelfile", "['" + path + "']").getInt("code"));
        // The edit of the member's own work succeeds, yet the other work's file listed for
        // deletion is kept, as the count of 1 shows.
        assertEquals(0, upload(m, url + "doEdit", "data", "{id:'" + b + "',zpzt:'乙2'}", "readytodelfile", "['" + path + "']").getInt("code"));
        assertEquals(List.of("甲", "1"), List.of(one("select zpzt from hd_ca_sbxx where id = ?", a), one("select count(*) from sys_file where reid = ?", a)));
        // a file name the FTP server refuses (longer than it takes)
        assertEquals(1, upload(c, url + "doSubmit", "data", "{hdid:'" + hdid + "',zpzt:'丙'}", "file:a.txt", "A", "file:a." + "文".repeat(80), "X").getInt("code"));
        // The failed submission leaves no row for its work.
        assertEquals("0", one("select count(*) from hd_ca_sbxx where hdid = ? and zpzt = '丙'", hdid));
    }

    @Test
    void theUnionNameIsThatOfThePersonsUnit() throws Exception {
        AppClient c = AppClient.admin();
        // sysadmin's unit is saved and restored in finally, so later tests see it unchanged.
        String union = uniq("U"), unit = uniq("N"), old = one("select unitid from sys_user where id = 'sysadmin'");
        exec("insert into sys_union (id, unionname) values (?, ?)", union, "工会" + union);
        exec("insert into sys_unit (id, name, unionid) values (?, ?, ?)", unit, unit, union);
        exec("update sys_user set unitid = ? where id = 'sysadmin'", unit);
        try {
            // The name comes back as a JSON string, with quotes.
            assertEquals("\"工会" + union + "\"", c.post("/platform/hd/childhd/sczp/getGhname", "").body());
        } finally {
            exec("update sys_user set unitid = ? where id = 'sysadmin'", old);
        }
    }
}
