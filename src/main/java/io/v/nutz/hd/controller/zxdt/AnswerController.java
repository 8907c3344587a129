/*
 * Serves the exam-taking page: it lists papers a page at a time, loads one paper for the logged-in
 * user and saves that user's replies. Paging builds a Nutz Cnd that replaces $condition in a fixed
 * SELECT on hd_papers. Loading and saving go to the answer service along with the Shiro
 * principal's loginname. Their outcome comes back wrapped in a Result, success or error.
 */
package io.v.nutz.hd.controller.zxdt;

import cn.wizzer.framework.base.Result;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.PageUtil;
import io.v.nutz.hd.models.Hd_papers;
import io.v.nutz.hd.models.Hd_subject_reply;
import io.v.nutz.hd.services.HdPaperService;
import io.v.nutz.hd.services.HdSubjectAnswerService;
import io.v.nutz.hd.services.HdSubjectReplyService;
import io.v.nutz.hd.services.HdSubjectService;
import io.v.nutz.util.ShiroUtil;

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
import org.nutz.mvc.annotation.Param;

@At("/platform/hd/zxdt/answer")
@Ok("json:full")
@IocBean
@RequiresAuthentication
public class AnswerController {

    @Inject
    private HdSubjectAnswerService hdSubjectAnswerService;
    @Inject
    private HdPaperService hdPaperService;

    @Inject
    private HdSubjectService hdSubjectService;
    @Inject
    private HdSubjectReplyService hdSubjectReplyService;

    @At("")
    @Ok("beetl:/platform/hd/zxdt/answer.html")
    @RequiresPermissions("hd.zxdt.ksdt")
    public void index() {
    }

    /**
     * Wraps each dot-separated part of a column name sent by the client in backticks and doubles
     * any backtick inside a part, so "sub.name" becomes `sub`.`name` and "a`b" becomes `a``b`. The
     * split limit of -1 keeps trailing empty parts, so "a." becomes `a`.``.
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
        // $condition is replaced by the Cnd set just before the query runs, which carries both the
        // WHERE filter and the ORDER BY.
        Sql sql = Sqls.create("SELECT id, `name`, explain_txt, answer_num, fraction, answer_start_time, answer_end_time, create_time FROM hd_papers $condition");
        if (Strings.isNotBlank(searchName) && Strings.isNotBlank(searchKeyword)) {
            // The filter is added only when both the column and the keyword are non-blank. The
            // column name goes through quoteColumn; the keyword is passed to andLike as a value.
            cnd.where().andLike(quoteColumn(searchName), searchKeyword);
        }
        if (Strings.isNotBlank(pageOrderName) && Strings.isNotBlank(pageOrderName)) {
            cnd.orderBy(quoteColumn(pageOrderName), PageUtil.getOrder(pageOrderBy));
        }else {
            // Without a requested order, the newest papers come first, and ties are broken by the
            // latest answer start time.
            cnd.desc("create_time").desc("answer_start_time");
        }
        sql.setCondition(cnd);
        return hdPaperService.listPage(pageNumber, pageSize, sql);
    }

    @At
    public Object doAdd(@Param("replyList") Hd_subject_reply[] replyList) {
        try {
            // The login name is read from the current Shiro principal, so the replies are stored
            // against the authenticated user and not against any request field.
            hdSubjectAnswerService.doAdd(replyList, (String) ShiroUtil.getPrincipalProperty("loginname"));
            return Result.success();
        }catch (Exception e){
            // Any failure is only printed, then control falls through to Result.error(), so the
            // client gets an error result and never an exception.
            e.printStackTrace();
        }
        return  Result.error();

    }

    @At
    public Object findOne(String id) {
        try {
            // The paper is looked up for the current login name, and any exception ends in the
            // same Result.error() path as doAdd.
            Hd_papers hd_papers = hdSubjectAnswerService.findOne(id,(String) ShiroUtil.getPrincipalProperty("loginname"));
            return Result.success().addData(hd_papers);
        }catch (Exception e){
            e.printStackTrace();
        }
        return  Result.error();
    }
}
