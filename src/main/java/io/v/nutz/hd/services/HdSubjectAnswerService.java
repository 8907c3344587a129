/*
 * Service for quiz options that also handles submission and results. doAdd stores a batch of
 * Hd_subject_reply rows for one user, and findOne returns an Hd_papers with its replies and score
 * filled.
 */
package io.v.nutz.hd.services;

import io.v.nutz.hd.models.Hd_papers;
import io.v.nutz.hd.models.Hd_subject_answer;
import io.v.nutz.hd.models.Hd_subject_reply;
import io.v.nutz.service.ViService;

public interface HdSubjectAnswerService extends ViService<Hd_subject_answer> {

    /** 交卷：一次交卷的答案记在同一个 unique_id 下；只在答题时间内、每人最多 answer_num 次 */
    void doAdd(Hd_subject_reply[] replyList, String loginname);

    /** 试卷、题目与选项，以及答题人最近一次交卷的答案和得分（每答对一题得 fraction 分） */
    Hd_papers findOne(String id, String loginname);
}
