/*
 * Manages exam papers and the questions linked to them. Papers are listed with a filterable,
 * sortable page query, and findSubject lists the bank's questions for picking. A paper's questions
 * are stored as rows of the hd_papers_subject link table, keyed by pid. doAdd and doEdit write
 * those rows through insertRelation. doEdit and delete clear them with baseService. Each write
 * action runs inside a READ_COMMITTED transaction, so the paper row and its link rows change
 * together.
 */
package io.v.nutz.hd.controller.zxdt;

import cn.wizzer.framework.base.service.BaseService;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.base.utils.PageUtil;
import io.v.nutz.hd.models.Hd_papers;
import io.v.nutz.hd.models.Hd_subject;
import io.v.nutz.hd.services.HdPaperService;
import io.v.nutz.hd.services.HdSubjectService;

import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.aop.Aop;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;

@At("/platform/hd/zxdt/papers")
@Ok("json:full")
@IocBean
@RequiresAuthentication
public class PapersController {

    @Inject
    private BaseService baseService;
    @Inject
    private HdPaperService hdPaperService;

    @Inject
    private HdSubjectService hdSubjectService;

    @At("")
    @Ok("beetl:/platform/hd/zxdt/papers.html")
    @RequiresPermissions("hd.zxdt.sj")
    public void index() {
    }

    /**
     * Turns a client-supplied column name into backtick-quoted parts, for example "sub.location"
     * becomes `sub`.`location`. A backtick inside a part is doubled.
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
    @Aop(value = "txREAD_COMMITTED")
    @RequiresPermissions("hd.zxdt.sj")
    public Object doAdd(@Param("papers") Hd_papers papers, @Param("subject") Hd_subject[] subject) {
        // The creation time is stamped here on the server, so any value the client sends is
        // overwritten.
        papers.setCreate_time(DateUtil.getDate());

        // The subject array must be non-null, because the loop reads it before anything is
        // inserted. An empty array gives a paper with no linked questions.
        ArrayList<Hd_subject> hd_subject = new ArrayList<>();
        for (Hd_subject hdSubject : subject){
            hd_subject.add(hdSubject);
        }
        papers.setSubjects(hd_subject);

        // insert returns the saved paper with its id, and insertRelation needs that id to write
        // one link row per question into the many-to-many table.
        hdPaperService.insertRelation(hdPaperService.insert(papers), "subjects");
        return null;
    }

    @At
    @ViReturn
    @Aop(value = "txREAD_COMMITTED")
    @RequiresPermissions("hd.zxdt.sj")
    public Object doEdit(@Param("papers") Hd_papers papers, @Param("subject") Hd_subject[] subject) {
        // The old link rows are removed first, so the insertRelation call below writes only the
        // new set. Without this step, an edited paper would keep its old questions and gain
        // duplicates of the ones it kept.
        baseService.clear("hd_papers_subject", Cnd.where("pid", "=", papers.getId()));
        // updateIgnoreNull skips null fields, so setting the value to null leaves the stored
        // creation column untouched.
        papers.setCreate_time(null); // 创建时间不变
        hdPaperService.updateIgnoreNull(papers);

        ArrayList<Hd_subject> hd_subject = new ArrayList<>();
        for (Hd_subject hdSubject : subject){
            hd_subject.add(hdSubject);
        }
        papers.setSubjects(hd_subject);
        hdPaperService.insertRelation(papers, "subjects");

        return null;
    }


    @At
    @ViReturn
    @Aop(value = "txREAD_COMMITTED")
    @RequiresPermissions("hd.zxdt.sj")
    public Object delete(String id) {
        // The paper and its link rows are removed in the same transaction. If either step throws,
        // both are rolled back.
        hdPaperService.delete(id);
        baseService.clear("hd_papers_subject",Cnd.where("pid", "=", id));
        return null;
    }


    @At
    @ViReturn
    public Object findOne(String id) {
        // The paper's questions are loaded in order of location, which keeps the order they appear
        // in on the paper.
        Hd_papers hd_papers = hdPaperService.fetchLinks(hdPaperService.fetch(id), "subjects",  Cnd.NEW().asc("location"));

        List<Hd_subject> subjects = new ArrayList<>();
        // Each question is fetched again with its answer options sorted by location. This runs two
        // queries per question, so a paper with 20 questions costs 40 extra queries.
        hd_papers.getSubjects().forEach(v -> subjects.add(hdSubjectService.fetchLinks(hdSubjectService.fetch(v.getId()), "answer", Cnd.NEW().asc("location"))));

        hd_papers.setSubjects(subjects);

        return hd_papers;
    }


    @At
    @ViReturn
    public Object findSubject(Integer pageNumber, Integer pageSize, String type, String searchName, String searchKeyword, String pageOrderName, String pageOrderBy) {
        Cnd cnd = Cnd.NEW();
        // The LEFT JOIN matches only answers whose is_yes is true. A question with no correct
        // option still appears, with a null option_txt, and a question with two correct options
        // gets both texts joined by '、'.
        Sql sql = Sqls.create("SELECT\n" +
                "\tsub.id,\n" +
                "\tsub.`name`,\n" +
                "\tsub.type,\n" +
                "\tGROUP_CONCAT(ans.option_txt separator '、') option_txt\n" +
                "FROM\n" +
                "\thd_subject sub\n" +
                "\tLEFT JOIN hd_subject_answer ans ON ans.subject_id = sub.id \n" +
                "\tAND ans.is_yes = TRUE " +
                "$condition");
        if (Strings.isNotBlank(searchName) && Strings.isNotBlank(searchKeyword)) {
            // The search column is client-supplied and may carry the sub. prefix, since
            // quoteColumn keeps dotted parts.
            cnd.where().andLike(quoteColumn(searchName), searchKeyword);
        }

        if (Strings.isNotBlank(type)) {
            // Unlike the search column, the type filter uses a fixed, qualified column name and
            // passes the type as a value.
            cnd.where().and("sub.type", "=", type);
        }

        if (Strings.isNotBlank(pageOrderName) && Strings.isNotBlank(pageOrderName)) {
            cnd.orderBy(quoteColumn(pageOrderName), PageUtil.getOrder(pageOrderBy));
        }else {
            cnd.desc("sub.location");
        }

        // GROUP BY sub.id folds the joined answer rows back into one row per question, and that is
        // what makes GROUP_CONCAT gather all correct options of the question.
        cnd.groupBy("sub.id");
        sql.setCondition(cnd);
        return hdSubjectService.listPage(pageNumber, pageSize, sql);
    }
}
