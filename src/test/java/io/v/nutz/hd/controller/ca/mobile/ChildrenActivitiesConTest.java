/*
 * Exercises the mobile children's-activity endpoints. It covers a staff lookup by login name and a
 * multipart submission built from plain form fields rather than a data JSON. It then checks the
 * stored file path as recorded in both the attachment and the file tables. Finally, a refused
 * submission must leave no work behind.
 */
package io.v.nutz.hd.controller.ca.mobile;

import static io.v.nutz.hd.Hd.*;
import static org.junit.jupiter.api.Assertions.*;

import io.v.nutz.AppClient;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ChildrenActivitiesConTest {

    @Test
    void aStaffMemberIsFoundAndAWorkIsSubmittedFromTheMobilePage() throws Exception {
        AppClient c = AppClient.admin();
        assertEquals("系统管理员", ((Map) c.ok("/childrenActivities/queryUserByLoginname", "loginname=sysadmin")).get("username"));
        // An unknown login name yields a null body rather than an error.
        assertNull(c.ok("/childrenActivities/queryUserByLoginname", "loginname=nobody"));
        String hdid = activity(c, 2, uniq("亲子"));
        assertEquals(0, upload(c, "/childrenActivities/doSubmit", "sbr", "sysadmin", "hdid", hdid, "znxm", "小红", "files:m.txt", "MOBILE").getInt("code"));
        String id = one("select id from hd_ca_sbxx where hdid = ? and znxm = '小红'", hdid);
        String url = one("select fjurl from hd_ca_sbxx_fj where hdsbid = ? and fjname = 'm.txt'", id);
        // The attachment's fjurl and the sys_file filepath must be the same path, and downloading
        // that path returns the uploaded bytes.
        assertEquals(url, one("select filepath from sys_file where reid = ?", id));
        assertEquals("MOBILE", new String(bytes(c, "/platform/hd/wmhd/downLoad?filename=m&filepath=" + q(url))));
        // a file name the FTP server refuses (longer than it takes): no work is left
        assertEquals(1, upload(c, "/childrenActivities/doSubmit", "sbr", "sysadmin", "hdid", hdid, "znxm", "小刚", "files:a.txt", "A", "files:a." + "文".repeat(80), "X").getInt("code"));
        // Although a.txt itself was acceptable, the failed second file means no row exists for
        // this child.
        assertEquals("0", one("select count(*) from hd_ca_sbxx where hdid = ? and znxm = '小刚'", hdid));
        assertTrue(c.get("/childrenActivities").body().contains("子女活动作品提交"));
    }
}
