/*
 * Handles the union-level step of reviewing honor applications. pageData lists evaluate_apply rows
 * joined with the applicant, unit, union and audit_state names, filtered by review status.
 * doReview, returnBack and rollBack each change one application's stateId and its unionAuditId
 * link to an Audit row. doReview and returnBack first insert an Audit stamped with the session
 * principal's id and loginname, then store its generated id on the application, then send
 * enterprise WeChat messages through MsgApi. In the state codes used here, 1600 is what the false
 * filter lists and what rollBack restores, a pass sets 1700, a reject sets 1650 and a return sets
 * 1400.
 */
package io.v.nutz.evaluate.controller;

import cn.hutool.core.util.StrUtil;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.MsgApi;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.dao.CndPlus;
import io.v.nutz.evaluate.models.Evaluate;
import io.v.nutz.evaluate.models.EvaluateApply;
import io.v.nutz.modules.models.Audit;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.service.ViService;
import io.v.nutz.sys.models.Sys_union;
import io.v.nutz.sys.models.Sys_user;
import io.v.nutz.util.ShiroUtil;
import io.v.nutz.web.commons.slog.annotation.SLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

/**
 * @Description: 部门工会评优评先审核
 */
@At("/platform/evaluate/audit/union")
@IocBean
@Ok("json:full")
public class EvaluateUnionAuditController {

    /**
     * Service bound to the IoC bean named EvaluateApply; it runs single-row updates and fetches
     * and also executes the hand-built SQL as a paged or plain list of maps.
     */
    @Inject("EvaluateApply")
    private ViService<EvaluateApply> evaluateApplyViService;

    /**
     * Used to insert Audit rows and to fetch the application, applicant and evaluation by primary
     * key.
     */
    @Inject
    private Dao dao;


    /**
     * Each call here passes one touser map and the wechat_enterprise tool.
     */
    @Inject
    private MsgApi msgApi;

    /**
     * Only renders the template; the table data comes from pageData.
     */
    @At("")
    @RequiresPermissions("evaluate.audit.union")
    @Ok("beetl:/platform/evaluate/audit/union.html")
    public void index() {

    }

    /**
     * Returns one page of application maps, newest applyTime first. The unionId and unitId filters
     * match the applicant's user row (us), not the application row. A blank isAudit lists pending
     * rows plus rows already decided here, true lists rows linked to a union audit and above 1400,
     * false lists only 1600, and any other string adds no status filter.
     */
    @At
    @ViReturn
    public Object pageData(PageForm pageForm, String honorType, String isAudit, String unitId, String unionId,
                           Integer year, String evaluateId) {
        CndPlus cnd = CndPlus.create();

        // $condition is replaced by the CndPlus built below, so the WHERE and ORDER BY both come
        // from cnd.
        Sql sql = Sqls.create(
                "SELECT\n" +
                        "    us.userName,\n" +
                        "\tha.*,\n" +
                        "\tstate.stateName,\n" +
                        "\tstate.stateColor,\n" +
                        "\tunit.NAME as unitName,\n" +
                        "\tun.unionName\n" +
                        "FROM\n" +
                        "\t`evaluate_apply` ha\n" +
                        "\tLEFT JOIN `user` us ON us.id = ha.userId\n" +
                        "\tLEFT JOIN sys_unit unit ON ha.unitId = unit.id\n" +
                        "\tLEFT JOIN sys_union un ON ha.unionId = un.id\n" +
                        "\tLEFT JOIN audit_state state ON state.stateId=ha.stateId\n" +
                        "$condition\n"
        );

        cnd.andExcludeEmpty("ha.evaluateId", "=", evaluateId);
        cnd.andExcludeEmpty("us.unionid", "=", unionId);
        // Compares the SQL YEAR() of applyTime, so an application counts in the year it was
        // submitted.
        cnd.andExcludeEmpty("YEAR(ha.applyTime)", "=", year);
        cnd.andExcludeEmpty("us.unitid", "=", unitId);
        cnd.andExcludeEmpty("ha.honorTypeId", "=", honorType);

        // Example: 1600 matches through the OR even with no audit linked, 1700 with unionAuditId
        // set matches, and 1550 with unionAuditId null does not.
        if (StrUtil.isBlank(isAudit)) {
            cnd.and(Cnd.exps(
                    Cnd.exps("unionAuditId", "is not", null).and("ha.stateId", ">", 1500)
            ).or("ha.stateId", "=", 1600));
        } else if (isAudit.equals("true")) {
            // The != '' test also drops links stored as empty strings. A row returned by
            // returnBack sits at exactly 1400, so it fails the > 1400 test even though it has a
            // union audit.
            cnd.and("unionAuditId", "is not", null).and("unionAuditId", "!=", "")
                    .and("ha.stateId", ">", 1400);
        } else if (isAudit.equals("false")) {
            cnd.and("ha.stateId", "=", 1600);
        }


        // The LIKE search applies only when both the column name and the keyword are non-blank and
        // Vi.isColumnName accepts the name.
        if (Vi.isNotBlank(pageForm.getSearchName(), pageForm.getSearchKeyword()) && Vi.isColumnName(pageForm.getSearchName())) {
            cnd.where().andLike(pageForm.getSearchName(), pageForm.getSearchKeyword());
        }
        cnd.desc("ha.applyTime");
        sql.setCondition(cnd);
        return evaluateApplyViService.listPageMap(pageForm.getPageNumber(), pageForm.getPageSize(), sql);
    }


    /**
     * Records a union decision on application id. The Audit must be inserted first because its
     * generated id is what unionAuditId stores. A pass sets 1700 and notifies the role holders of
     * the reviewer's union; a reject sets 1650 and notifies the applicant.
     */
    @At
    @ViReturn
    @RequiresPermissions("evaluate.audit.union")
    public Object doReview(String id, boolean pass, Audit audit) {
        audit.setAuditor(ShiroUtil.getPrincipalProperty("id").toString());
        audit.setLoginname(ShiroUtil.getPrincipalProperty("loginname").toString());
        audit.setAuditPass(pass);
        audit = dao.insert(audit);

        evaluateApplyViService.update(Chain.make("stateId", pass ? 1700 : 1650)
                        .add("unionAuditId", audit.getId()),
                Cnd.where("id", "=", id));

        // Reads the application after the update to get its userId, evaluateId and applyTime for
        // the message. An id with no row leaves evaluateApply null, and the next line then throws.
        EvaluateApply evaluateApply = dao.fetch(EvaluateApply.class, id);
        Sys_user applyUser = dao.fetch(Sys_user.class, evaluateApply.getUserId());
        Evaluate evaluate = dao.fetch(Evaluate.class, evaluateApply.getEvaluateId());

        // 通知审核人：有申请评优待审核
        if (pass) {
            // 获取审核人
            CndPlus cndPlus = CndPlus.create();
            Sql sql = Sqls.create(
                    "SELECT\n" +
                            "\tu.*\n" +
                            "FROM\n" +
                            "\tsys_user_role ur\n" +
                            "LEFT JOIN sys_user u ON ur.userid = u.id\n" +
                            "    $condition\n"
            );
            // Recipients are users who hold this role id on a role row whose unionId equals the
            // current reviewer's union.
            cndPlus.andExcludeEmpty("ur.roleId", "=", "428969eb99ff4b76883d83f847ee96a5");
            cndPlus.andExcludeEmpty("ur.unionId", "=",
                    ((Sys_union) io.v.nutz.web.commons.utils.ShiroUtil.getPrincipalProperty("union")).getId());

            sql.setCondition(cndPlus);
            List<NutMap> userList = evaluateApplyViService.listMap(sql);

            for (NutMap map : userList) {
                // The trailing backslash joins the text-block line, so the message has no final
                // newline. The placeholders are the recipient's name, the applicant's name,
                // applyTime and the evaluation name.
                String msg = """
                        %s老师您好，%s老师于%s申请的【%s】评优评先需要您的审核！\
                        """.formatted(map.getString("username"), applyUser.getUsername(),
                        evaluateApply.getApplyTime(), evaluate.getName());
                // Sends one message per reviewer, each addressed by that user's loginname.
                ArrayList<Map> list = new ArrayList<>();
                list.add(Map.of("touser", map.getString("loginname")));
                msgApi.sendMsg(msg,
                        list,
                        List.of(Map.of("tool", MsgApi.sendTool.wechat_enterprise.name())));
            }
        } else {
            // On a reject, only the applicant is told.
            String msg = """
                        %s老师您好，您于%s申请的【%s】评优评先，在部门工会审核时被驳回！\
                        """.formatted(applyUser.getUsername(), evaluateApply.getApplyTime(), evaluate.getName());
            ArrayList<Map> list = new ArrayList<>();
            list.add(Map.of("touser", applyUser.getLoginname()));
            msgApi.sendMsg(msg,
                    list,
                    List.of(Map.of("tool", MsgApi.sendTool.wechat_enterprise.name()))
            );
        }

        return null;
    }

    //退回
    @At
    @ViReturn
    @RequiresAuthentication
    @RequiresPermissions("evaluate.audit.union")
    @SLog(tag = "退回", param = true, result = true)
    public Object returnBack(String id, Boolean type, String userId, Audit audit) {
        // Sends the application back to 1400 with an Audit whose auditPass is false, linked
        // through unionAuditId. The notice goes to the user named by the userId argument, not to
        // the userId stored on the application.
        audit.setAuditor(ShiroUtil.getPrincipalProperty("id").toString());
        audit.setLoginname(ShiroUtil.getPrincipalProperty("loginname").toString());
        audit.setAuditPass(false);
        audit = dao.insert(audit);

        Sys_user applyUser = dao.fetch(Sys_user.class, userId);
        // The application and evaluation are read before the update; the update changes neither
        // applyTime nor evaluateId, so the message data is unaffected.
        EvaluateApply evaluateApply = evaluateApplyViService.fetch(id);
        Evaluate evaluate = dao.fetch(Evaluate.class, evaluateApply.getEvaluateId());

        evaluateApplyViService.update(Chain.make("stateId", 1400)
                        .add("unionAuditId", audit.getId()),
                Cnd.where("id", "=", id));

        // 通知申请人：评优退回
        String msg = """
                %s老师您好，您于%s申请的【%s】评优评先，在部门工会审核时被退回！\
                """.formatted(applyUser.getUsername(), evaluateApply.getApplyTime(), evaluate.getName());
        ArrayList<Map> list = new ArrayList<>();
        list.add(Map.of("touser", applyUser.getLoginname()));
        msgApi.sendMsg(msg,
                list,
                List.of(Map.of("tool", MsgApi.sendTool.wechat_enterprise.name()))
        );

        return null;
    }

    //撤回
    @At
    @ViReturn
    @RequiresAuthentication
    @RequiresPermissions("evaluate.audit.union")
    @SLog(tag = "撤回", param = true, result = true)
    public Object rollBack(String id, Boolean type) {

        // Reading comes first because the update below nulls unionAuditId, and the Audit row to
        // delete is found only through that link. Afterwards the application is back at 1600,
        // pending union review.
        EvaluateApply evaluateApply = evaluateApplyViService.fetch(id);
        dao.clear("audit", Cnd.NEW().and("id", "=", evaluateApply.getUnionAuditId()));
        evaluateApplyViService.update(Chain.make("stateId", 1600)
                        .add("unionAuditId", null),
                Cnd.where("id", "=", id));

        return null;
    }
}
