/*
 * Records a user's answers to a paper and rebuilds the paper with that user's latest result. doAdd
 * checks the answering window and the attempt limit, then inserts every reply of one submission in
 * a single transaction under a shared unique_id and timestamp. findOne loads the subjects and
 * their answer options in location order, finds the newest reply, gathers all replies with its
 * unique_id and scores them. One submission is one unique_id, which ties the two methods together.
 */
package io.v.nutz.hd.services.impl;

import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.hd.models.Hd_papers;
import io.v.nutz.hd.models.Hd_subject;
import io.v.nutz.hd.models.Hd_subject_answer;
import io.v.nutz.hd.models.Hd_subject_reply;
import io.v.nutz.hd.services.HdPaperService;
import io.v.nutz.hd.services.HdSubjectAnswerService;
import io.v.nutz.hd.services.HdSubjectReplyService;
import io.v.nutz.hd.services.HdSubjectService;
import io.v.nutz.service.impl.ViServiceImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.lang.random.R;
import org.nutz.trans.Trans;

@IocBean(args = {"refer:dao"})
public class HdSubjectAnswerServiceImpl extends ViServiceImpl<Hd_subject_answer> implements HdSubjectAnswerService {
    public HdSubjectAnswerServiceImpl(Dao dao) {
        super(dao);
    }

    @Inject
    private HdPaperService hdPaperService;
    @Inject
    private HdSubjectService hdSubjectService;
    @Inject
    private HdSubjectReplyService hdSubjectReplyService;

    @Override
    public void doAdd(Hd_subject_reply[] replyList, String loginname) {
        // An empty or null array is refused before any lookup, because the paper id is read from
        // the first reply.
        if (replyList == null || replyList.length == 0) {
            throw new IllegalArgumentException("未作答");
        }
        Hd_papers papers = hdPaperService.fetch(replyList[0].getPapers_id());
        if (papers == null) {
            throw new IllegalArgumentException("试卷不存在");
        }
        String now = DateUtil.getDateTime();
        // A blank end falls back to "9999", which compares above any timestamp of a year below
        // 9999, so the paper then has no closing limit.
        String end = Strings.sBlank(papers.getAnswer_end_time(), "9999");
        // A ten-character end holds only a date, so " 23:59:59" is appended and the whole last day
        // stays open; longer values are compared as given.
        if (now.compareTo(Strings.sBlank(papers.getAnswer_start_time())) < 0
                || now.compareTo(end.length() == 10 ? end + " 23:59:59" : end) > 0) {
            throw new IllegalArgumentException("不在答题时间内");
        }
        // Every row of a submission shares one unique_id, so counting distinct ids gives the
        // user's earlier submissions.
        int times = hdSubjectReplyService.count(Sqls.create("SELECT COUNT(DISTINCT unique_id) FROM hd_subject_reply WHERE papers_id = @pid AND loginname = @loginname")
                .setParam("pid", papers.getId()).setParam("loginname", loginname));
        // A null or non-positive answer_num means no limit; with answer_num 3, a fourth attempt
        // finds times 3 and is refused.
        if (papers.getAnswer_num() != null && papers.getAnswer_num() > 0 && times >= papers.getAnswer_num()) {
            throw new IllegalArgumentException("答题次数已用完");
        }
        // Taken once so every row of this submission carries the same id and millisecond
        // timestamp, which findOne uses to regroup and order submissions.
        String uniqueId = R.UU32(), time = DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
        // One transaction, so a failing insert rolls back the rows already written.
        Trans.exec(() -> {
            for (Hd_subject_reply reply : replyList) {
                // Replaces whatever paper id a reply carried, so rows land on the paper whose
                // window and limit were checked.
                reply.setPapers_id(papers.getId());
                reply.setUnique_id(uniqueId);
                reply.setLoginname(loginname);
                reply.setCreate_time(time);
                hdSubjectReplyService.insert(reply);
            }
        });
    }

    @Override
    public Hd_papers findOne(String id, String loginname) {
        Hd_papers papers = hdPaperService.fetchLinks(hdPaperService.fetch(id), "subjects", Cnd.NEW().asc("location"));
        List<Hd_subject> subjects = new ArrayList<>();
        // Each subject is fetched again by id so its answer options are linked in location order.
        papers.getSubjects().forEach(v -> subjects.add(hdSubjectService.fetchLinks(hdSubjectService.fetch(v.getId()), "answer", Cnd.NEW().asc("location"))));
        papers.setSubjects(subjects);
        // The newest reply by create_time marks the user's latest submission.
        Hd_subject_reply last = hdSubjectReplyService.fetch(Cnd.where("papers_id", "=", id).and("loginname", "=", loginname).desc("create_time"));
        if (last != null) {
            List<Hd_subject_reply> replies = hdSubjectReplyService.query(Cnd.where("unique_id", "=", last.getUnique_id()));
            int right = 0;
            for (Hd_subject subject : subjects) {
                Set<String> yes = subject.getAnswer().stream().filter(a -> Boolean.TRUE.equals(a.getIs_yes())).map(Hd_subject_answer::getId).collect(Collectors.toSet());
                Set<String> chosen = replies.stream().filter(r -> subject.getId().equals(r.getSubject_id())).map(Hd_subject_reply::getAnswer_id).collect(Collectors.toSet());
                // A subject scores only on an exact match: for correct {a,c}, choosing {a} or
                // {a,b,c} scores nothing, and a subject with no correct option never scores.
                if (!yes.isEmpty() && yes.equals(chosen)) {
                    right++;
                }
            }
            papers.setReplies(replies);
            // fraction is points per right subject: 4 right with fraction 5 gives 20, a null
            // fraction gives 0.
            papers.setScore(right * (papers.getFraction() == null ? 0 : papers.getFraction()));
        }
        return papers;
    }
}
