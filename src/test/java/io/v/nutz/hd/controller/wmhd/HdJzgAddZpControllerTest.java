/*
 * Covers staff work submission for an activity. A multipart submit stores files that can be
 * downloaded back, and the paged list joins in the category and work-type names. An edit can
 * rename the work, delete chosen files and add new ones. The second test checks ownership: a
 * member cannot edit someone else's work or remove its files through their own edit, and a
 * submission with a refused file leaves no work row.
 */
package io.v.nutz.hd.controller.wmhd;

import static io.v.nutz.hd.Hd.*;
import static org.junit.jupiter.api.Assertions.*;

import io.v.nutz.AppClient;
import io.v.nutz.Forms;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class HdJzgAddZpControllerTest {

    @Test
    void worksAreSubmittedToTheFtpServerListedAndEdited() throws Exception {
        AppClient c = AppClient.admin();
        String hdid = activity(c, 1, uniq("征文")), lid = lb(hdid, 1);
        assertEquals(0, upload(c, "/platform/hd/jzghd/sczp/doSubmit", "data", "{hdid:'" + hdid + "',hdzplx:'" + lid + "',hdzplx2:'" + zp(lid, 1)
                + "',hdsbzpzt:'春'}", "file:a.txt", "AAA", "file:b.png", "BBB").getInt("code"));
        String id = one("select id from hd_wm_sbxx where hdid = ?", hdid);
        // Ordered by file name, so index 0 is a.txt and index 1 is b.png.
        List<String> paths = col("select filepath from sys_file where reid = ? order by filename", id);
        assertEquals("AAA", new String(bytes(c, "/platform/hd/wmhd/downLoad?filename=a.txt&filepath=" + q(paths.get(0)))));
        assertEquals("BBB", new String(bytes(c, "/platform/hd/wmhd/downLoad?filename=b.png&filepath=" + q(paths.get(1)))));
        Map row = (Map) ((List) ((Map) c.ok("/platform/hd/jzghd/sczp/pageData", "pageNumber=1&pageSize=10&hdid=" + hdid)).get("list")).get(0);
        assertEquals(List.of("春", "类1", "甲"), List.of(row.get("hdsbzpzt"), row.get("hdlbname"), row.get("zplbname")));
        Map one = (Map) c.ok("/platform/hd/jzghd/sczp/findOne", "id=" + id);
        // The category chosen at submission has two work types, and findOne returns them all.
        assertEquals(2, ((List) one.get("hdzplblist")).size());
        String aid = one("select id from sys_file where reid = ? and filename = 'a.txt'", id);
        // readytodelfile lists a.txt's file id, so this edit drops it, adds c.txt and changes the
        // title in one request.
        assertEquals(0, upload(c, "/platform/hd/jzghd/sczp/doEdit", "data", "{id:'" + id + "',hdsbzpzt:'夏'}", "readytodelfile", "['" + aid + "']",
                "file:c.txt", "CCC").getInt("code"));
        assertEquals("夏", one("select hdsbzpzt from hd_wm_sbxx where id = ?", id));
        assertEquals(List.of("b.png", "c.txt"), col("select filename from sys_file where reid = ? order by filename", id));
        // The old path now returns no bytes, so the stored file went with its record.
        assertEquals(0, bytes(c, "/platform/hd/wmhd/downLoad?filename=a.txt&filepath=" + q(paths.get(0))).length);
        assertTrue(c.get("/platform/hd/jzghd/sczp").body().contains("文明活动作品上传"));
    }

    @Test
    void aPersonEditsOnlyTheirOwnWorksAndFilesAndAFailedUploadLeavesNoWork() throws Exception {
        AppClient c = AppClient.admin(), m = Forms.member("hdwm_m", "会员", "HDU");
        String hdid = activity(c, 1, uniq("书法")), url = "/platform/hd/jzghd/sczp/";
        upload(c, url + "doSubmit", "data", "{hdid:'" + hdid + "',hdsbzpzt:'甲'}", "file:a.txt", "A");
        upload(m, url + "doSubmit", "data", "{hdid:'" + hdid + "',hdsbzpzt:'乙'}", "file:b.txt", "B");
        String a = one("select id from hd_wm_sbxx where hdid = ? and hdsbzpzt = '甲'", hdid), b = one("select id from hd_wm_sbxx where hdid = ? and hdsbzpzt = '乙'", hdid);
        String file = one("select id from sys_file where reid = ?", a);
        // The member tries to change the admin's work, including its submitter field; code 1 means
        // the edit is refused.
        assertEquals(1, upload(m, url + "doEdit", "data", "{id:'" + a + "',hdsbzpzt:'改',hdsbrid:'hdwm_m'}", "readytodelfile", "['" + file + "']").getInt("code"));
        // Editing their own work succeeds, but listing the admin's file id in readytodelfile must
        // not delete that file.
        assertEquals(0, upload(m, url + "doEdit", "data", "{id:'" + b + "',hdsbzpzt:'乙2'}", "readytodelfile", "['" + file + "']").getInt("code"));
        // The admin's work keeps its title, its submitter and its single file.
        assertEquals(List.of("甲", "sysadmin", "1"), List.of(one("select hdsbzpzt from hd_wm_sbxx where id = ?", a), one("select hdsbrid from hd_wm_sbxx where id = ?", a),
                one("select count(*) from sys_file where reid = ?", a)));
        // a file name the FTP server refuses (longer than it takes)
        assertEquals(1, upload(c, url + "doSubmit", "data", "{hdid:'" + hdid + "',hdsbzpzt:'丙'}", "file:a.txt", "A", "file:a." + "文".repeat(80), "X").getInt("code"));
        // No work row is left for the refused submission.
        assertEquals("0", one("select count(*) from hd_wm_sbxx where hdid = ? and hdsbzpzt = '丙'", hdid));
    }
}
