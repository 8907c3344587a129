/*
 * Handles the party-organisation audit stage of evaluation applications. pageData lists
 * applications joined with the applicant, unit, union and audit state, filtered by audit status.
 * doReview, returnBack and rollBack each change an application's stateId and its partyAuditId link
 * to an Audit row. doReview and returnBack first insert that Audit row with the current user as
 * auditor, then send enterprise WeChat messages. rollBack deletes the linked Audit row and puts
 * the application back in state 1700. pageData's filters depend on these state numbers: 1700,
 * above 1400, and above 1600.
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

@At("/platform/evaluate/audit/party")
@IocBean
@Ok("json:full")
public class EvaluatePartyAuditController {

    @Inject("EvaluateApply")
    private ViService<EvaluateApply> evaluateApplyViService;

    @Inject
    private Dao dao;
    @Inject
    private MsgApi msgApi;

    @At("")
    @RequiresPermissions(value = {"evaluate.audit.party"})
    @Ok("beetl:/platform/evaluate/audit/party.html")
    public void index() {

    }

    @At
    @ViReturn
    public Object pageData(PageForm pageForm,
                           String honorType,
                           Integer year,
                           String isAudit,
                           String unitId,
                           String unionId,
                           String evaluateId) {

        CndPlus cnd = CndPlus.create();
        Sql sql = Sqls.create("""
                SELECT
                	us.userName,
                	ha.*,
                	state.stateName,
                	state.stateColor,
                	unit.NAME as unitName,
                	un.unionName
                FROM
                	`evaluate_apply` ha
                	LEFT JOIN `user` us ON us.id = ha.userId
                	LEFT JOIN sys_unit unit ON ha.unitId = unit.id
                	LEFT JOIN sys_union un ON ha.unionId = un.id
                	LEFT JOIN audit_state state ON state.stateId=ha.stateId
                $condition
                """);
        cnd.andExcludeEmpty("ha.evaluateId", "=", evaluateId);
        cnd.andExcludeEmpty("us.unionid", "=", unionId);
        cnd.andExcludeEmpty("us.unitid", "=", unitId);
        // The year is matched against the year part of applyTime, not against a stored year
        // column.
        cnd.andExcludeEmpty("YEAR(ha.applyTime)", "=", year);
        cnd.andExcludeEmpty("ha.honorTypeId", "=", honorType);
        // A blank isAudit shows both groups: audited rows (partyAuditId set and state above 1600)
        // and waiting rows (state 1700). "true" requires a non-null, non-empty partyAuditId and a
        // state above 1400. "false" shows only state 1700. Any other value adds no state filter.
        if (StrUtil.isBlank(isAudit)) {
            cnd.and(Cnd.exps(
                    Cnd.exps("partyAuditId", "is not", null).and("ha.stateId", ">", 1600)
            ).or("ha.stateId", "=", 1700));
        } else if (isAudit.equals("true")) {
            cnd.and("partyAuditId", "is not", null)
                    .and("partyAuditId", "!=", "")
                    .and("ha.stateId", ">", 1400);

        } else if (isAudit.equals("false")) {
            cnd.and("ha.stateId", "=", 1700);
        }

        // The search column is placed into the SQL only when both search values are non-blank and
        // the name passes Vi.isColumnName.
        if (Vi.isNotBlank(pageForm.getSearchName(), pageForm.getSearchKeyword()) && Vi.isColumnName(pageForm.getSearchName())) {
            cnd.where().andLike(pageForm.getSearchName(), pageForm.getSearchKeyword());
        }

        cnd.desc("ha.applyTime");
        sql.setCondition(cnd);
        return evaluateApplyViService.listPageMap(pageForm.getPageNumber(), pageForm.getPageSize(), sql);
    }

    @At
    @ViReturn
    @RequiresPermissions("evaluate.audit.party")
    public Object doReview(String id, boolean pass, Audit audit) {

        // The auditor id and login name always come from the current principal and overwrite
        // whatever the bound Audit form carried.
        audit.setAuditor(ShiroUtil.getPrincipalProperty("id").toString());
        audit.setLoginname(ShiroUtil.getPrincipalProperty("loginname").toString());
        audit.setAuditPass(pass);
        // The Audit row is inserted first because its generated id is what the update writes into
        // partyAuditId.
        audit = dao.insert(audit);
        // A pass sets state 1800 and a rejection sets 1750. Both are above 1600, so the reviewed
        // row stays in the default audited listing.
        evaluateApplyViService.update(
                Chain.make("stateId", pass ? 1800 : 1750).add("partyAuditId", audit.getId()),
                Cnd.where("id", "=", id));

        //引导消息
        EvaluateApply evaluateApply = dao.fetch(EvaluateApply.class, id);
        Sys_user applyUser = dao.fetch(Sys_user.class, evaluateApply.getUserId());
        Evaluate evaluate = dao.fetch(Evaluate.class, evaluateApply.getEvaluateId());

        if (pass) {
            //通过需要走道主管系统审核
            CndPlus cndPlus = CndPlus.create();
            Sql sql = Sqls.create("""
                    SELECT
                    	u.*
                    FROM
                    	sys_user_role ur
                    LEFT JOIN sys_user u ON ur.userid = u.id
                        $condition
                    """);
            // The recipients are every user linked to one hard-coded role id in sys_user_role.
            cndPlus.andExcludeEmpty("ur.roleId", "=", "9b01918f873645048f8a85a4fc06d135");
            sql.setCondition(cndPlus);
            List<NutMap> userList = evaluateApplyViService.listMap(sql);

            for (NutMap map : userList) {
                //模板引导消息
                String msg = "%s老师您好，%s老师于%s申请的【%s】评优评先需要您的审核！".formatted(map.getString("username"), applyUser.getUsername(), evaluateApply.getApplyTime(), evaluate.getName());
                // Each recipient gets a separate message addressed to their loginname. The
                // greeting uses the recipient's username, and the body names the applicant, the
                // apply time and the evaluation.
                ArrayList<Map> list = new ArrayList<>();
                list.add(Map.of("touser", map.getString("loginname")));
                msgApi.sendMsg(msg, list, List.of(Map.of("tool", MsgApi.sendTool.wechat_enterprise.name())));
            }

        } else {
            //引导消息
            String msg = "%s老师您好，您于%s申请的【%s】评优评先，在院级党组织审核时被驳回！".formatted(applyUser.getUsername(), evaluateApply.getApplyTime(), evaluate.getName());
            ArrayList<Map> list = new ArrayList<>();
            list.add(Map.of("touser", applyUser.getLoginname()));
            msgApi.sendMsg(msg, list, List.of(Map.of("tool", MsgApi.sendTool.wechat_enterprise.name())));
        }

        return null;
    }

    /**
     * 退回
     */
    @At
    @ViReturn
    @RequiresAuthentication
    @RequiresPermissions("evaluate.audit.party")
    @SLog(tag = "退回", param = true, result = true)
    public Object returnBack(String id, Boolean type, String userId, Audit audit) {

        // The Audit row is always recorded as not passed. The applicant to notify comes from the
        // userId parameter rather than from the application record.
        audit.setAuditor(ShiroUtil.getPrincipalProperty("id").toString());
        audit.setLoginname(ShiroUtil.getPrincipalProperty("loginname").toString());
        audit.setAuditPass(false);
        audit = dao.insert(audit);

        Sys_user applyUser = dao.fetch(Sys_user.class, userId);
        EvaluateApply evaluateApply = evaluateApplyViService.fetch(id);
        Evaluate evaluate = dao.fetch(Evaluate.class, evaluateApply.getEvaluateId());
        // State 1400 is not above 1400, nor 1600, nor equal to 1700, so a returned application
        // drops out of every isAudit listing in pageData.
        evaluateApplyViService.update(
                Chain.make("stateId", 1400).add("partyAuditId", audit.getId()),
                Cnd.where("id", "=", id));

        //引导消息
        String msg = "%s老师您好，您于%s申请的【%s】评优评先，在院级党组织审核时被退回！".formatted(applyUser.getUsername(), evaluateApply.getApplyTime(), evaluate.getName());
        ArrayList<Map> list = new ArrayList<>();
        list.add(Map.of("touser", applyUser.getLoginname()));
        msgApi.sendMsg(msg, list, List.of(Map.of("tool", MsgApi.sendTool.wechat_enterprise.name())));

        return null;
    }

    /**
     * 撤回
     */
    @At
    @ViReturn
    @RequiresAuthentication
    @RequiresPermissions("evaluate.audit.party")
    @SLog(tag = "撤回", param = true, result = true)
    public Object rollBack(String id, Boolean type) {

        // The application is fetched before the update, because the update clears partyAuditId,
        // which is needed to find the Audit row to delete.
        EvaluateApply evaluateApply = evaluateApplyViService.fetch(id);
        dao.clear("audit", Cnd.NEW().and("id", "=", evaluateApply.getPartyAuditId()));
        //退回到未审核的状态
        evaluateApplyViService.update(
                Chain.make("stateId", 1700).add("partyAuditId", null),
                Cnd.where("id", "=", id));
        return null;
    }

}
