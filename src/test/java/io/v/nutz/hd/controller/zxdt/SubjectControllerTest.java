/*
 * Checks editing a subject's options and deleting the subject. Options can be renamed, added and
 * dropped in one edit. Deletion is refused, naming the paper, while a paper uses the subject, and
 * succeeds once that paper is gone, taking the options along.
 */
package io.v.nutz.hd.controller.zxdt;

import static io.v.nutz.hd.Hd.*;
import static org.junit.jupiter.api.Assertions.*;

import io.v.nutz.AppClient;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.nutz.json.Json;
import org.nutz.lang.util.NutMap;

class SubjectControllerTest {

    @Test
    void subjectsAreEditedAndKeptWhileAPaperUsesThem() throws Exception {
        AppClient c = AppClient.admin();
        String name = uniq("题"), s = subject(c, name, 1, "*甲", "乙", "丙");
        assertEquals(1, ((List) ((Map) c.ok("/platform/hd/zxdt/subject/pageData", "pageNumber=1&pageSize=10&searchName=name&searchKeyword=" + q(name))).get("list")).size());
        Map sub = (Map) c.ok("/platform/hd/zxdt/subject/findOne", "id=" + s);
        List<Map> answers = (List) sub.get("answer");
        // The dropped option's id is sent in delOption; 丙 leaves the list and 丁 joins with
        // location 4.
        Map dropped = answers.remove(2);
        answers.get(1).put("option_txt", "乙2");
        answers.add(Map.of("option_txt", "丁", "is_yes", false, "location", 4));
        c.ok("/platform/hd/zxdt/subject/doEdit", "subject=" + q(Json.toJson(sub)) + "&delOption=" + dropped.get("id"));
        // Ordered by location, the remaining and new options read 甲, 乙2, 丁.
        assertEquals(List.of("甲", "乙2", "丁"), col("select option_txt from hd_subject_answer where subject_id = ? order by location", s));
        c.ok("/platform/hd/zxdt/subject/doEdit", "subject=" + q(Json.toJson(c.ok("/platform/hd/zxdt/subject/findOne", "id=" + s)))); // no option dropped
        String pname = uniq("卷"), p = paper(c, pname, "", s);
        NutMap refused = c.call("/platform/hd/zxdt/subject/delete", "id=" + s);
        assertEquals(1, refused.getInt("code"));
        // The refusal message names the paper that uses the subject.
        assertTrue(refused.getString("msg").contains(pname));
        c.ok("/platform/hd/zxdt/papers/delete", "id=" + p);
        c.ok("/platform/hd/zxdt/subject/delete", "id=" + s);
        // The subject and all its options are gone.
        assertEquals("0", one("select (select count(*) from hd_subject where id = ?) + (select count(*) from hd_subject_answer where subject_id = ?)", s, s));
        assertTrue(c.get("/platform/hd/zxdt/subject").body().contains("题库管理"));
    }
}
