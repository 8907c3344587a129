/*
 * Manages activity definitions: creation, a name-filtered list, opening and closing, and deletion.
 * Categories and their work types are edited through one JSON document: entries without an id are
 * added and entries left out are removed. Deleting the activity must also remove its categories
 * and submitted works.
 */
package io.v.nutz.hd.controller.wmhd;

import static io.v.nutz.hd.Hd.*;
import static org.junit.jupiter.api.Assertions.*;

import io.v.nutz.AppClient;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.nutz.json.Json;

class HdMangeControllerTest {

    @Test
    void activitiesAreMadeListedOpenedEditedAndDeleted() throws Exception {
        AppClient c = AppClient.admin();
        String name = uniq("摄影"), hdid = activity(c, 1, name);
        activity(c, 1, uniq("摄影"));
        // The second activity has a different generated name, so filtering by this name returns
        // one row.
        List<Map> list = (List) ((Map) c.ok("/platform/hd/wmhdMange/data", "hdtype=1&pageNumber=1&pageSize=50&hdname=" + q(name))).get("list");
        assertEquals(1, list.size());
        // A new activity starts out open.
        assertEquals(true, list.get(0).get("hdflag"));
        c.ok("/platform/hd/wmhdMange/changeStatus", "flag=false&hdid=" + hdid);
        Map hd = (Map) c.ok("/platform/hd/wmhdMange/findOne", "hdid=" + hdid);
        assertEquals(false, hd.get("hdflag"));
        // keep 类1 with 甲 and a new 丁, drop 乙 and 类2
        Map lb1 = (Map) ((List) hd.get("lbs")).get(0);
        List zp = (List) lb1.get("zplbs");
        // Index 1 is 乙; 丁 is appended with no id, so the server has to create it.
        zp.remove(1);
        zp.add(Map.of("zname", "丁"));
        hd.put("lbs", List.of(lb1));
        hd.put("hdname", name + "改");
        c.ok("/platform/hd/wmhdMange/doEdit", "hdxx=" + q(Json.toJson(hd)));
        assertEquals(name + "改", one("select hdname from hd_wm_xx where hdid = ?", hdid));
        assertEquals(List.of("类1"), col("select lname from hd_wm_lb where lhdid = ?", hdid));
        // Ordered by zlocation, the new 丁 comes after the kept 甲.
        assertEquals(List.of("甲", "丁"), col("select zname from hd_wm_zplb z join hd_wm_lb l on l.lid = z.zlid where l.lhdid = ? order by zlocation", hdid));
        // 类1 loses all its work types; then a new category takes the place of every old one
        lb1.put("zplbs", List.of());
        // Sending an empty zplbs list clears every work type under 类1.
        c.ok("/platform/hd/wmhdMange/doEdit", "hdxx=" + q(Json.toJson(hd)));
        assertEquals("0", one("select count(*) from hd_wm_zplb where zlid = ?", lb1.get("lid")));
        // This category carries no lid, so 类1 is replaced and 类3 becomes the only category.
        hd.put("lbs", List.of(Map.of("lname", "类3", "zplbs", List.of())));
        c.ok("/platform/hd/wmhdMange/doEdit", "hdxx=" + q(Json.toJson(hd)));
        assertEquals(List.of("类3"), col("select lname from hd_wm_lb where lhdid = ?", hdid));
        // A submitted work gives the delete a dependent row to remove.
        upload(c, "/platform/hd/jzghd/sczp/doSubmit", "data", "{hdid:'" + hdid + "'}", "file:a.txt", "x");
        c.ok("/platform/hd/wmhdMange/delete", "hdid=" + hdid);
        assertEquals("0", one("select (select count(*) from hd_wm_xx where hdid = ?) + (select count(*) from hd_wm_lb where lhdid = ?)"
                + " + (select count(*) from hd_wm_sbxx where hdid = ?)", hdid, hdid, hdid));
        assertTrue(c.get("/platform/hd/wmhdMange").body().contains("文明活动管理"));
        assertTrue(c.get("/platform/hd/wmhdMange/mobileBox").body().contains("data-src"));
    }
}
