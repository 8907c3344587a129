/*
 * Checks paper management. A paper is built from subjects with a score and an attempt limit, and
 * its subjects and correct options are listed. A plain member is refused adding, editing and
 * deleting. An admin edit replaces the paper's subject list but keeps its creation time, and
 * deleting the paper removes its subject links.
 */
package io.v.nutz.hd.controller.zxdt;

import static io.v.nutz.hd.Hd.*;
import static org.junit.jupiter.api.Assertions.*;

import io.v.nutz.AppClient;
import io.v.nutz.Forms;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PapersControllerTest {

    @Test
    void papersAreBuiltFromSubjectsEditedAndDeleted() throws Exception {
        AppClient c = AppClient.admin();
        String n1 = uniq("判断"), n2 = uniq("多选"), s1 = subject(c, n1, 1, "*对", "错"), s2 = subject(c, n2, 2, "*A", "*B", "C"), s3 = subject(c, uniq("题"), 3, "*X");
        String name = uniq("卷"), p = paper(c, name, ",fraction:5,answer_num:1", s2, s1);
        List<Map> subjects = (List) ((Map) c.ok("/platform/hd/zxdt/papers/findOne", "id=" + p)).get("subjects");
        // Subjects come back as n1 then n2, although s2 was passed first.
        assertEquals(List.of(n1, n2), subjects.stream().map(m -> m.get("name")).toList());
        assertEquals(3, ((List) subjects.get(1).get("answer")).size());
        Map found = (Map) ((List) ((Map) c.ok("/platform/hd/zxdt/papers/findSubject", "pageNumber=1&pageSize=10&searchName=sub.name&searchKeyword=" + q(n2))).get("list")).get(0);
        // option_txt joins the correct options with 、, and a set comparison leaves their order
        // free.
        assertEquals(java.util.Set.of("A", "B"), java.util.Set.of(((String) found.get("option_txt")).split("、")));
        Map listed = (Map) ((List) ((Map) c.ok("/platform/hd/zxdt/papers/pageData", "pageNumber=1&pageSize=10&searchName=name&searchKeyword=" + q(name))).get("list")).get(0);
        assertEquals(5, listed.get("fraction"));
        // Backdating create_time lets the check below show that the edit keeps the original value.
        exec("update hd_papers set create_time = '2020-01-01' where id = ?", p);
        String edit = "papers=" + q("{id:'" + p + "',name:'" + name + "改'}") + "&subject=" + q("[{id:'" + s3 + "'}]");
        AppClient m = Forms.member("hdpa_m", "会员", "HDU");
        // Each of the member's three calls ends on the /platform/home/500 page.
        for (String[] a : new String[][] {{"doAdd", "papers=" + q("{name:'" + name + "'}") + "&subject=[]"}, {"doEdit", edit}, {"delete", "id=" + p}}) {
            assertEquals("/platform/home/500", m.post("/platform/hd/zxdt/papers/" + a[0], a[1]).uri().getPath());
        }
        // The member's doAdd created no second paper with this name.
        assertEquals(List.of(name, "1"), List.of(one("select name from hd_papers where id = ?", p), one("select count(*) from hd_papers where name = ?", name)));
        c.ok("/platform/hd/zxdt/papers/doEdit", edit);
        // The edit replaces both old subject links with s3 alone.
        assertEquals(List.of(s3), col("select sid from hd_papers_subject where pid = ?", p));
        assertEquals(List.of(name + "改", "2020-01-01"), List.of(one("select name from hd_papers where id = ?", p), one("select create_time from hd_papers where id = ?", p)));
        c.ok("/platform/hd/zxdt/papers/delete", "id=" + p);
        assertEquals("0", one("select (select count(*) from hd_papers where id = ?) + (select count(*) from hd_papers_subject where pid = ?)", p, p));
        assertTrue(c.get("/platform/hd/zxdt/papers").body().contains("试卷管理"));
    }
}
