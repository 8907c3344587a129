/*
 * Walks a check-in activity through its life. It is created with a background picture, listed,
 * switched on and edited so that the background is swapped. Check-in rows are then inserted
 * straight into the tables, so the listing, like and per-day rules can be checked against known
 * data. Last come a refused delete by a plain member and a full delete by the admin.
 */
package io.v.nutz.hd.controller.checkin;

import static io.v.nutz.hd.Hd.*;
import static org.junit.jupiter.api.Assertions.*;

import io.v.nutz.AppClient;
import io.v.nutz.Forms;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CheckinControllerTest {

    @Test
    void checkInActivitiesAreMadeLikedAndDeleted() throws Exception {
        AppClient c = AppClient.admin();
        String name = uniq("健步走");
        assertEquals(0, upload(c, "/platform/hd/checkinManage/doAdd", "data", "{hdname:'" + name + "'}", "files:bg.png", "BG").getInt("code"));
        String hdid = one("select hdid from hd_checkin where hdname = ?", name), bg = one("select iurl from hd_wm_bgi where ihdid = ?", hdid);
        assertEquals("BG", new String(bytes(c, "/platform/hd/wmhd/downLoad?filename=bg&filepath=" + q(bg))));
        assertEquals(1, ((List) ((Map) c.ok("/platform/hd/checkinManage/data", "pageNumber=1&pageSize=10&hdname=" + q(name))).get("list")).size());
        assertTrue(c.get("/platform/hd/checkinManage/getAllActivity").body().contains(hdid));
        c.ok("/platform/hd/checkinManage/changeStatus", "flag=true&hdid=" + hdid);
        // delFilesJson names the old background's iid as its uid, so after this edit only bg2.png
        // remains, which is why bgis has size 1 below.
        assertEquals(0, upload(c, "/platform/hd/checkinManage/doEdit", "hdid", hdid, "hdname", name + "改", "hdflag", "true", "files:bg2.png", "BG2",
                "delFilesJson", "[{uid:'" + one("select iid from hd_wm_bgi where ihdid = ?", hdid) + "'}]").getInt("code"));
        Map one = (Map) c.ok("/platform/hd/checkinManage/findOne", "hdid=" + hdid);
        assertEquals(List.of(name + "改", true, 1), List.of(one.get("hdname"), one.get("hdflag"), ((List) one.get("bgis")).size()));
        // check-ins come from the mobile app: one open, one private
        String c1 = uniq("c"), c2 = uniq("c"), c3 = uniq("c");
        // Besides the open c1 and the private c2, c3 belongs to another activity, so only c1 may
        // appear in the list for this hdid.
        exec("insert into hd_checkin_content (id, hdid, userid, time, content, isOpen) values (?, ?, 'sysadmin', '2026-01-02 08:00:00', '一万步', 1), (?, ?, 'sysadmin', '2026-01-03 08:00:00', '两万步', 0)"
                + ", (?, 'another', 'sysadmin', '2026-01-04 08:00:00', '别的活动', 1)", c1, hdid, c2, hdid, c3);
        exec("insert into hd_checkin_file (id, hdid, contentId, url) values (?, ?, ?, '/common/x.png')", uniq("f"), hdid, c1);
        String zan = c.post("/platform/hd/checkinManage/clickZan", "zan=true&hdid=" + hdid + "&contentId=" + c1).body();
        List<Map> open = (List) ((Map) c.ok("/platform/hd/checkinManage/getContent", "pageNumber=1&pageSize=500&active=0&hdid=" + hdid)).get("list");
        Map mine = open.stream().filter(m -> c1.equals(m.get("id"))).findFirst().get();
        assertEquals(List.of(1, true, 1), List.of(mine.get("zan_count"), mine.get("me_zan"), ((List) mine.get("files")).size()));
        assertTrue(open.stream().noneMatch(m -> c2.equals(m.get("id")) || c3.equals(m.get("id"))));
        // The clickZan body is reduced to word characters to get the like's id; a body such as
        // "abc" in quotes becomes abc.
        c.post("/platform/hd/checkinManage/clickZan", "zan=false&id=" + zan.replaceAll("\\W", ""));
        assertEquals("0", one("select count(*) from hd_checkin_zan where contentId = ?", c1));
        List<Map> info = (List) ((Map) c.ok("/platform/hd/checkinManage/getUploadInfo", "pageNumber=1&pageSize=10&year=2026-01-02&hdid=" + hdid)).get("list");
        // Only c1 comes back for that day.
        assertEquals(List.of(c1), info.stream().map(m -> m.get("id")).toList());
        AppClient m = Forms.member("hdck_m", "会员", "HDU");
        // A plain member's delete ends on the /platform/home/500 page, and the count below shows
        // the activity survives.
        assertEquals("/platform/home/500", m.post("/platform/hd/checkinManage/delete", "hdid=" + hdid).uri().getPath());
        assertEquals("1", one("select count(*) from hd_checkin where hdid = ?", hdid));
        c.ok("/platform/hd/checkinManage/delete", "hdid=" + hdid);
        // Deleting the activity must also remove its check-in content rows.
        assertEquals("0", one("select (select count(*) from hd_checkin where hdid = ?) + (select count(*) from hd_checkin_content where hdid = ?)", hdid, hdid));
        // getPic answers 400 both for a path naming a source resource file and for one climbing
        // with ..
        assertEquals(400, c.get("/platform/hd/checkinManage/getPic?url=src/main/resources/application.properties").statusCode());
        assertEquals(400, c.get("/platform/hd/checkinManage/getPic?url=../x").statusCode());
        // The empty suffix checks the main page itself.
        for (String p : new String[] {"", "/mobileBox", "/uploadInfo", "/summary"}) {
            assertTrue(c.get("/platform/hd/checkinManage" + p).body().contains("data-src"));
        }
    }
}
