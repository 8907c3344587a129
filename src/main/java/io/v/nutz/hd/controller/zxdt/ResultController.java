/*
 * Builds the statistics view for exam papers: a paged list of papers, plus per-paper counts of how
 * many distinct respondents picked each option. findOne first loads the paper with its questions
 * and their options ordered by location. It then runs two counting queries against
 * hd_subject_reply for each question. Everything goes into one map: the "hd_papers" key holds the
 * paper, and each question id holds that question's counts.
 */
package io.v.nutz.hd.controller.zxdt;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.PageUtil;
import io.v.nutz.hd.models.Hd_papers;
import io.v.nutz.hd.models.Hd_subject;
import io.v.nutz.hd.services.HdPaperService;
import io.v.nutz.hd.services.HdSubjectReplyService;
import io.v.nutz.hd.services.HdSubjectService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@At("/platform/hd/zxdt/result")
@Ok("json:full")
@IocBean
@RequiresAuthentication
public class ResultController {

    @Inject
    private HdPaperService hdPaperService;

    @Inject
    private HdSubjectService hdSubjectService;
    @Inject
    private HdSubjectReplyService hdSubjectReplyService;

    @At("")
    @Ok("beetl:/platform/hd/zxdt/result.html")
    @RequiresPermissions("hd.zxdt.tj")
    public void index() {
    }

    /**
     * Quotes a client column name part by part, so "name" becomes `name` and "x.y" becomes
     * `x`.`y`.
     */
    private static String quoteColumn(String name) {
        StringBuilder sb = new StringBuilder();
        for (String part : name.trim().split("\\.", -1)) {
            if (sb.length() > 0) {
                sb.append('.');
            }
            sb.append('`').append(part.replace("`", "``")).append('`');
        }
        return sb.toString();
    }

    @At
    @ViReturn
    public Object pageData(Integer pageNumber, Integer pageSize, String searchName, String searchKeyword, String pageOrderName, String pageOrderBy) {
        Cnd cnd = Cnd.NEW();
        Sql sql = Sqls.create("SELECT id, `name`, explain_txt, answer_num, fraction, answer_start_time, answer_end_time, create_time FROM hd_papers $condition");
        if (Strings.isNotBlank(searchName) && Strings.isNotBlank(searchKeyword)) {
            cnd.where().andLike(quoteColumn(searchName), searchKeyword);
        }
        if (Strings.isNotBlank(pageOrderName) && Strings.isNotBlank(pageOrderName)) {
            cnd.orderBy(quoteColumn(pageOrderName), PageUtil.getOrder(pageOrderBy));
        }else {
            // The default order is by creation time, newest first.
            cnd.desc("create_time");
        }
        sql.setCondition(cnd);
        return hdPaperService.listPage(pageNumber, pageSize, sql);
    }


    @At
    @ViReturn
    public Object findOne(String id) {
        // The raw map mixes keys: "hd_papers" maps to the paper, and each question id maps to a
        // map of counts. A question id equal to "hd_papers" would overwrite the paper.
        Map result = new HashMap();

        Hd_papers hd_papers = hdPaperService.fetchLinks(hdPaperService.fetch(id), "subjects",  Cnd.NEW().asc("location"));
        List<Hd_subject> subjects = new ArrayList<>();
        // Options are attached to each question so the page can show option texts next to the
        // counts computed below.
        hd_papers.getSubjects().forEach(v -> subjects.add(hdSubjectService.fetchLinks(hdSubjectService.fetch(v.getId()), "answer", Cnd.NEW().asc("location"))));
        hd_papers.setSubjects(subjects);
        result.put("hd_papers", hd_papers);

        //统计

        // 获取每个题目中各选项的选中数
        hd_papers.getSubjects().forEach(subject -> {
            Map map = new HashMap();
            // This counts distinct respondents (unique_id) who gave any reply to this paper using
            // an option of this question. It finds the options through hd_subject_answer, not
            // through the reply's own subject_id.
            Sql yxs = Sqls.create("SELECT COUNT(DISTINCT reply.unique_id) \n" +
                    "FROM hd_subject_reply reply\n" +
                    "WHERE reply.answer_id IN (SELECT ans.id FROM hd_subject_answer ans WHERE ans.subject_id = @subject_id)\n" +
                            "AND reply.papers_id = @papers_id"
                    ).setParam("subject_id", subject.getId())
                    .setParam("papers_id", id);

            // This counts, per chosen option, the distinct respondents for this question on this
            // paper. For example, if respondent A picks options x and y and respondent B picks x,
            // the counts are x=2 and y=1, while yxs is 2.
            Sql sql = Sqls.create("SELECT answer_id,count(DISTINCT unique_id) num \n" +
                    "FROM hd_subject_reply \n" +
                    "WHERE subject_id = @subject_id \n" +
                    "AND papers_id = @papers_id \n" +
                    "GROUP BY answer_id"
                    ).setParam("subject_id", subject.getId())
                    .setParam("papers_id", id);
            // Options that nobody chose get no row from the GROUP BY, so they are missing from the
            // map and are not stored as zero.
            hdSubjectReplyService.list(sql).forEach(v -> map.put(v.getString("answer_id"), v.getInt("num")));
            map.put("yxs", hdSubjectReplyService.count(yxs)); // 获取各题中有效回答
            // Each question's counts are stored under its id, next to the "hd_papers" entry.
            result.put(subject.getId(), map);

        });

        return result;
    }
}
