/*
 * Covers the admin side of activity works: a list with joined names, detail lookups, a spreadsheet
 * export, a PDF preview of an uploaded text file, and deletion. Pictures and videos are then
 * served by path, both from a local folder and from upload storage. A member test checks that a
 * plain member is limited in export, delete and download. The last test round-trips a PNG and
 * random video bytes through several picture and video endpoints.
 */
package io.v.nutz.hd.controller.wmhd;

import static io.v.nutz.hd.Hd.*;
import static org.junit.jupiter.api.Assertions.*;

import io.v.nutz.AppClient;
import io.v.nutz.Forms;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class HdWmInfoControllerTest {

    @Test
    void worksAreListedExportedPreviewedAsPdfAndDeleted() throws Exception {
        AppClient c = AppClient.admin();
        String hdid = activity(c, 1, uniq("摄影")), lid = lb(hdid, 2);
        upload(c, "/platform/hd/jzghd/sczp/doSubmit", "data", "{hdid:'" + hdid + "',hdzplx:'" + lid + "',hdzplx2:'" + zp(lid, 1) + "'}", "file:w.txt", "union work");
        String id = one("select id from hd_wm_sbxx where hdid = ?", hdid), path = one("select filepath from sys_file where reid = ?", id);
        Map row = (Map) ((List) ((Map) c.ok("/platform/hd/wmhd/pageData", "pageNumber=1&pageSize=10&hdid=" + hdid)).get("list")).get(0);
        // The work was filed under lid, which the list reports as 类2 with work type 丙.
        assertEquals(List.of("sysadmin", "类2", "丙"), List.of(row.get("loginname"), row.get("hdlbname"), row.get("zplbname")));
        assertEquals(path, ((Map) ((List) ((Map) c.ok("/platform/hd/wmhd/findOne", "id=" + id)).get("vadlist")).get(0)).get("url"));
        assertEquals(1, ((List) c.ok("/platform/hd/wmhd/findOneById", "id=" + id)).size());
        assertTrue(c.get("/platform/hd/wmhd/initHdxxlist").body().contains(hdid));
        List<List<String>> xls = excel(c, "/platform/hd/wmhd/exportExcel?hdname=x&hdid=" + hdid);
        // The export header has exactly these five columns.
        assertEquals(List.of("姓名", "工号", "单位", "部门工会", "活动类别"), xls.get(0));
        // One header row plus the one work.
        assertEquals(2, xls.size());
        assertTrue(xls.get(1).containsAll(List.of("系统管理员", "sysadmin", "类2")));
        // A plain text file is converted for preview, so the response must start with the PDF
        // marker %PDF.
        assertTrue(new String(bytes(c, "/platform/hd/wmhd/YlDoc?fjurl=" + q(path))).startsWith("%PDF"));
        c.ok("/platform/hd/wmhd/doDelete", "id=" + id);
        assertEquals("0", one("select (select count(*) from hd_wm_sbxx where id = ?) + (select count(*) from sys_file where reid = ?)", id, id));
        // pictures and videos kept beside the program
        File img = new File("upload/hd/hdwm/" + uniq("p") + ".png");
        img.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", img);
        // Reading the width back proves getNewImg returned a decodable 8×8 image from the local
        // path.
        assertEquals(8, ImageIO.read(new ByteArrayInputStream(bytes(c, "/platform/hd/wmhd/getNewImg?filepath=" + img.getPath()))).getWidth());
        // A second request for the same picture runs before the open-file check.
        bytes(c, "/platform/hd/wmhd/getNewImg?filepath=" + img.getPath());
        int open = 0; // the program's files still open on the picture (its thumbnail)
        // Each entry under /proc/<pid>/fd links to a file the server process holds open, and
        // getCanonicalPath resolves that link. The pid is read from target/run/app.pid, so this
        // check needs Linux and a running server.
        for (File fd : new File("/proc/" + Files.readString(new File("target/run/app.pid").toPath()).trim() + "/fd").listFiles()) {
            open += fd.getCanonicalPath().endsWith(img.getName()) ? 1 : 0;
        }
        // Zero means nothing whose name ends with the picture's name is still held open after both
        // requests.
        assertEquals(0, open);
        // getVideo returns the file's bytes unchanged.
        assertArrayEquals(Files.readAllBytes(img.toPath()), bytes(c, "/platform/hd/wmhd/getVideo?filepath=" + img.getPath()));
        assertTrue(c.get("/platform/hd/wmhd").body().contains("文明活动作品信息"));
    }

    @Test
    void aPlainMemberExportsOnlyTheirUnionsWorksDeletesNoneAndDownloadsOnlyTheEventsFiles() throws Exception {
        AppClient c = AppClient.admin(), m = Forms.member("hdwi_m", "会员", "HDU");
        String hdid = activity(c, 1, uniq("摄影"));
        upload(c, "/platform/hd/jzghd/sczp/doSubmit", "data", "{hdid:'" + hdid + "'}", "file:w.txt", "W");
        String id = one("select id from hd_wm_sbxx where hdid = ?", hdid);
        // Only the header row comes back, since the admin's work is not in this member's union.
        assertEquals(1, excel(m, "/platform/hd/wmhd/exportExcel?hdname=x&hdid=" + hdid).size());
        // The delete ends on the /platform/home/500 page, and the count below shows the work
        // stays.
        assertEquals("/platform/home/500", m.post("/platform/hd/wmhd/doDelete", "id=" + id).uri().getPath());
        assertEquals("1", one("select count(*) from hd_wm_sbxx where id = ?", id));
        // uploadFile's data carries the stored filepath of a file that belongs to no activity
        // work.
        Map other = (Map) upload(c, "/platform/Common/uploadFile", "file:o.txt", "OTHER").get("data");
        // The member gets zero bytes for that file.
        assertEquals(0, bytes(m, "/platform/hd/wmhd/downLoad?filename=o&filepath=" + q(other.get("filepath"))).length);
    }

    @Test
    void uploadsOnTheFtpServerAreShown() throws Exception {
        AppClient c = AppClient.admin();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(5, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        // Seed 1 makes the 5000 video bytes the same on every run.
        byte[] pic = png.toByteArray(), mp4 = new byte[5000];
        new Random(1).nextBytes(mp4);
        String wm = activity(c, 1, uniq("摄影")), lid = lb(wm, 1), ca = activity(c, 2, uniq("绘画")), name = uniq("健步走");
        upload(c, "/platform/hd/jzghd/sczp/doSubmit", "data", "{hdid:'" + wm + "',hdzplx:'" + lid + "',hdzplx2:'" + zp(lid, 1) + "'}", "file:p.png", pic, "file:v.mp4", mp4);
        // sql finds a stored file path by owner id and file name, and is reused for each upload
        // below.
        String w = one("select id from hd_wm_sbxx where hdid = ?", wm), sql = "select filepath from sys_file where reid = ? and filename = ?";
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes(c, "/platform/hd/wmhd/getNewImg?filepath=" + q(one(sql, w, "p.png")))));
        // Decoding the served picture gives back its 5×3 size.
        assertEquals(List.of(5, 3), List.of(img.getWidth(), img.getHeight()));
        assertArrayEquals(mp4, bytes(c, "/platform/hd/wmhd/getVideo?filepath=" + q(one(sql, w, "v.mp4"))));
        // A path climbing out with .. returns no bytes.
        assertEquals(0, bytes(c, "/platform/hd/wmhd/getVideo?filepath=../../etc/hostname").length);
        upload(c, "/platform/hd/childhd/sczp/doSubmit", "data", "{hdid:'" + ca + "',hdlb:'" + lb(ca, 1) + "'}", "file:c.png", pic);
        // The children's preview returns the uploaded picture byte for byte.
        assertArrayEquals(pic, bytes(c, "/platform/hd/childhd/sczp/previewPhoto?url=" + q(one(sql, one("select id from hd_ca_sbxx where hdid = ?", ca), "c.png"))));
        upload(c, "/platform/hd/checkinManage/doAdd", "data", "{hdname:'" + name + "'}", "files:bg.png", pic);
        String bg = one("select iurl from hd_wm_bgi where ihdid = (select hdid from hd_checkin where hdname = ?)", name);
        // getPic returns the background picture uploaded when the check-in activity was created.
        assertArrayEquals(pic, bytes(c, "/platform/hd/checkinManage/getPic?url=" + q(bg)));
    }
}
