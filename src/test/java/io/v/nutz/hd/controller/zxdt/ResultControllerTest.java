/*
 * Checks answer statistics. Three replies to a one-subject paper, one for the first option and two
 * for the second, must be counted per option under the subject's id, with yxs holding the total of
 * 3.
 */
package io.v.nutz.hd.controller.zxdt;

import static io.v.nutz.hd.Hd.*;
import static org.junit.jupiter.api.Assertions.*;

import io.v.nutz.AppClient;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ResultControllerTest {

    @Test
    void resultsCountTheAnswersOfEachOption() throws Exception {
        AppClient c = AppClient.admin();
        String s = subject(c, uniq("判断"), 1, "*对", "错");
        List<String> o = options(s);
        String p = paper(c, uniq("卷"), "", s);
        for (String a : new String[] {o.get(0), o.get(1), o.get(1)}) {
            c.ok("/platform/hd/zxdt/answer/doAdd", AnswerControllerTest.replies(p, s, a));
        }
        // findOne's result is keyed by subject id, and each stats map is keyed by option id.
        Map stats = (Map) ((Map) c.ok("/platform/hd/zxdt/result/findOne", "id=" + p)).get(s);
        assertEquals(List.of(3, 1, 2), List.of(stats.get("yxs"), stats.get(o.get(0)), stats.get(o.get(1))));
        assertTrue(c.get("/platform/hd/zxdt/result/pageData?pageNumber=1&pageSize=500").body().contains(p));
        assertTrue(c.get("/platform/hd/zxdt/result").body().contains("答题统计"));
    }
}
