/*
 * Checks answering a paper. Replies are scored against the marked options, each attempt counts
 * against answer_num, and a paper outside its answer window refuses replies.
 */
package io.v.nutz.hd.controller.zxdt;

import static io.v.nutz.hd.Hd.*;
import static org.junit.jupiter.api.Assertions.*;

import io.v.nutz.AppClient;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AnswerControllerTest {

    /**
     * Builds the replyList form field from subject and answer ids taken in pairs. For example,
     * replies("p","s","a") gives replyList= plus q of
     * [{papers_id:'p',subject_id:'s',answer_id:'a'}]. An odd number of ids throws
     * ArrayIndexOutOfBoundsException on the last pair.
     */
    static String replies(String p, String... subjectAnswer) {
        StringBuilder s = new StringBuilder("[");
        for (int i = 0; i < subjectAnswer.length; i += 2) {
            s.append(i > 0 ? "," : "").append("{papers_id:'" + p + "',subject_id:'" + subjectAnswer[i] + "',answer_id:'" + subjectAnswer[i + 1] + "'}");
        }
        return "replyList=" + q(s + "]");
    }

    @Test
    void answersAreScoredWithinTheTimesAndTheDates() throws Exception {
        AppClient c = AppClient.admin();
        // The asterisked options are the right ones. With fraction 5, picking 对 and both A and B
        // scores 10 below, while picking only A on the second try scores 5.
        String s1 = subject(c, uniq("判断"), 1, "*对", "错"), s2 = subject(c, uniq("多选"), 2, "*A", "*B", "C");
        List<String> o1 = options(s1), o2 = options(s2);
        // The extra fields start with a comma because they are appended to the paper's JSON.
        String p = paper(c, uniq("卷"), ",fraction:5,answer_num:2,answer_start_time:'2020-01-01',answer_end_time:'2099-12-31'", s1, s2);
        assertTrue(c.get("/platform/hd/zxdt/answer/pageData?pageNumber=1&pageSize=500").body().contains(p));
        c.ok("/platform/hd/zxdt/answer/doAdd", replies(p, s1, o1.get(0), s2, o2.get(0), s2, o2.get(1)));
        Map paper = (Map) c.ok("/platform/hd/zxdt/answer/findOne", "id=" + p);
        // There is one reply row per chosen option, hence 3.
        assertEquals(List.of(10, 3, 2), List.of(paper.get("score"), ((List) paper.get("replies")).size(), ((List) paper.get("subjects")).size()));
        c.ok("/platform/hd/zxdt/answer/doAdd", replies(p, s1, o1.get(0), s2, o2.get(0)));
        assertEquals(5, ((Map) c.ok("/platform/hd/zxdt/answer/findOne", "id=" + p)).get("score"));
        // A third attempt goes past answer_num 2 and is refused.
        assertEquals(1, c.call("/platform/hd/zxdt/answer/doAdd", replies(p, s1, o1.get(0))).getInt("code"));
        String closed = paper(c, uniq("卷"), ",answer_start_time:'2020-01-01',answer_end_time:'2020-12-31'", s1);
        // This paper's answer window has already closed.
        assertEquals(1, c.call("/platform/hd/zxdt/answer/doAdd", replies(closed, s1, o1.get(0))).getInt("code"));
        assertTrue(c.get("/platform/hd/zxdt/answer").body().contains("在线答题"));
    }
}
