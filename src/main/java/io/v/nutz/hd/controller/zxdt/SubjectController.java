/*
 * Maintains the question bank: each question row in hd_subject owns its option rows in
 * hd_subject_answer, which are linked through subject_id and ordered by location. Adding and
 * editing take the question with its options and run in a READ_COMMITTED transaction. Deleting is
 * refused while any paper still links the question through hd_papers_subject. The listing supports
 * search, a filter by type and client-chosen ordering.
 */
package io.v.nutz.hd.controller.zxdt;

import cn.wizzer.framework.base.Result;
import cn.wizzer.framework.base.service.BaseService;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.base.utils.PageUtil;
import io.v.nutz.hd.models.Hd_subject;
import io.v.nutz.hd.models.Hd_subject_answer;
import io.v.nutz.hd.services.HdPaperService;
import io.v.nutz.hd.services.HdSubjectAnswerService;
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

@At("/platform/hd/zxdt/subject")
@Ok("json:full")
@IocBean
@RequiresAuthentication
public class SubjectController {
    @Inject
    private BaseService baseService;
    @Inject
    private HdPaperService hdPaperService;
    @Inject
    private HdSubjectService hdSubjectService;
    @Inject
    private HdSubjectAnswerService hdSubjectAnswerService;

    @At("")
    @Ok("beetl:/platform/hd/zxdt/subject.html")
    @RequiresPermissions("hd.zxdt.tk")
    public void index() {
    }

    /**
     * Backtick-quotes each dotted part of a client-supplied column name, for example "type"
     * becomes `type`.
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
    public Object pageData(Integer pageNumber, Integer pageSize, String type, String searchName, String searchKeyword, String pageOrderName, String pageOrderBy) {
        Cnd cnd = Cnd.NEW();
        Sql sql = Sqls.create("SELECT id, `name`, type, create_time FROM hd_subject $condition");
        if (Strings.isNotBlank(searchName) && Strings.isNotBlank(searchKeyword)) {
            cnd.where().andLike(quoteColumn(searchName), searchKeyword);
        }

        if (Strings.isNotBlank(type)) {
            cnd.where().and("type", "=", type);
        }

        if (Strings.isNotBlank(pageOrderName) && Strings.isNotBlank(pageOrderName)) {
            cnd.orderBy(quoteColumn(pageOrderName), PageUtil.getOrder(pageOrderBy));
        }else {
            // The default order is by location, highest first.
            cnd.desc("location");
        }
        sql.setCondition(cnd);
        return hdSubjectService.listPage(pageNumber, pageSize, sql);
    }


    @At
    @ViReturn
    @Aop(value = "txREAD_COMMITTED")
    public Object doAdd(@Param("subject") Hd_subject subject) {
        // The question and all its options get the same timestamp string, so they share one
        // creation time.
        String time = DateUtil.getDate();
        subject.setCreate_time(time);
        // getAnswer() must be non-null, because a question sent without an option list fails here
        // before anything is inserted.
        for (Hd_subject_answer answer : subject.getAnswer()) {
            answer.setCreate_time(time);
        }
        // insertWith saves the question first and then its options through the "answer" link, so
        // the options get the new question's id.
        hdSubjectService.insertWith(subject, "answer");

        return null;
    }

    @At
    @ViReturn
    @Aop(value = "txREAD_COMMITTED")
    public Object doEdit(@Param("subject") Hd_subject subject, String[] delOption) {
        // 删除选项

        if (delOption != null && delOption.length > 0) {
            // Each listed option id is deleted on its own, before the new options are inserted and
            // the question is updated.
            for (String s : delOption) {
                hdSubjectAnswerService.delete(s);
            }
        }

        // 修改现有选项、新增选项
        String time = DateUtil.getDate();
        for (Hd_subject_answer answer : subject.getAnswer()) {
            // An option is treated as new only when it has neither an id nor a subject_id. It is
            // then stamped, tied to this question and inserted, while existing options are left
            // for updateWith.
            if (Strings.isBlank(answer.getSubject_id()) && Strings.isBlank(answer.getId())) {
                answer.setCreate_time(time);
                answer.setSubject_id(subject.getId());
                hdSubjectAnswerService.insert(answer);
            }
        }
        // updateWith writes the question's fields and then its "answer" list, which includes the
        // options inserted just above.
        hdSubjectService.updateWith(subject, "answer");
        return null;
    }


    @At
    @Aop(value = "txREAD_COMMITTED")
    public Object delete(String id) {
        try {
            // This looks up the names of all papers that link this question through
            // hd_papers_subject.
            List<org.nutz.dao.entity.Record> records = hdPaperService.list(Sqls.create("SELECT `name` FROM hd_papers WHERE id IN (SELECT pid FROM `hd_papers_subject` WHERE sid = @sid )").setParam("sid", id));
            List<String> name = new ArrayList();
            if(records.size()>0){
                records.forEach(v -> name.add(v.getString("name")));
                // The list's own text form goes into the message, so two papers A and B give "试卷
                // [A, B] 正在使用该题", and nothing is deleted.
                return Result.error().addMsg("试卷 "+name+" 正在使用该题");
            }
            hdSubjectService.delete(id);
            // The question's options are cleared by subject_id after the question row is removed.
            // Any exception is caught and returned as Result.error().
            hdSubjectAnswerService.clear(Cnd.where("subject_id", "=", id));
            return Result.success();
        }catch (Exception e){
            return Result.error();
        }
    }

    @At
    @ViReturn
    public Object findOne(String id) {
        // The question comes back with its options sorted by location, the same order that
        // PapersController.findOne uses.
        return hdSubjectService.fetchLinks(hdSubjectService.fetch(id), "answer", Cnd.NEW().asc("location"));
    }
}
