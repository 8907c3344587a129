/*
 * Handles the party-level review of honor applications. index renders the review page. pageData
 * returns a paged list of applications, each joined to its applicant's loginname, the prize, type
 * and level names, and the audit-state name and colour. doReview records a decision. Both methods
 * work off the application's stateId: the list treats 1700 as waiting, the value the union review
 * sets on pass, and doReview moves the row to 1800 on pass, which the school list waits on, or to
 * 1750 on reject.
 */
package io.v.nutz.honor.controller.audit;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.dao.CndPlus;
import io.v.nutz.honor.models.HonorApply;
import io.v.nutz.modules.models.Audit;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.service.ViService;
import io.v.nutz.util.ShiroUtil;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@At("/platform/honor/party/audit")
@IocBean
@Ok("json:full")
public class HonorPartyAuditController {

    @Inject("HonorApply")
    private ViService<HonorApply> honorApplyViService;

    @Inject
    private Dao dao;

    @RequiresPermissions("honor.audit.party")
    @At("")
    @Ok("beetl:/platform/honor/audit/party.html")
    public void index() {

    }

    @At
    @ViReturn
    public Object pageData(PageForm pageForm, String honorLevel, String honorType, Integer year, String isAudit, String unitId, String unionId)
    {
        CndPlus cnd = CndPlus.create();
        Sql sql = Sqls.create("SELECT\n" +
                "\tus.loginname,\n" +
                "\tha.*,\n" +
                "\tprize.`name` AS prizeName,\n" +
                "\ttype.`name` AS typeName,\n" +
                "\t`level`.`name` AS levelName ,\n" +
                "\tstate.stateName,\n" +
                "\tstate.stateColor\n" +
                "FROM\n" +
                "\t`honor_apply` ha\n" +
                "\tLEFT JOIN `user` us ON us.id = ha.userId\n" +
                "\tLEFT JOIN honor_basic_settings prize ON prize.id = ha.prize\n" +
                "\tLEFT JOIN honor_basic_settings type ON type.id = ha.honorType\n" +
                "\tLEFT JOIN honor_basic_settings `level` ON `level`.id = ha.honorLevel\n" +
                "\tLEFT JOIN audit_state state ON state.stateId=ha.stateId\n" +
                "$condition\n");
        cnd.andExcludeEmpty("us.unionid", "=",unionId);
        cnd.andExcludeEmpty("us.unitid", "=",unitId);
        cnd.andExcludeEmpty("ha.honorLevel", "=",honorLevel);
        cnd.andExcludeEmpty("YEAR(ha.applyTime)", "=", year);
        cnd.andExcludeEmpty("ha.honorType", "=",honorType);
        // isAudit picks the comparison against 1700. "true" gives stateId > 1700, which covers
        // rows already decided here or later (1750, 1800 and up). "false" gives stateId = 1700,
        // which covers rows still waiting. Any other value, null included, gives >= 1700, which
        // covers both.
        cnd.and("ha.stateId", "true".equals(isAudit)? ">":"false".equals(isAudit)?"=":">=", 1700);
        // Users holding neither sysadmin nor A06 see only their own union. This condition is ANDed
        // with any unionId filter, so asking for a different union returns no rows.
        if (!ShiroUtil.hasAnyRoles("sysadmin,A06")){
            cnd.and("us.unionid", "=", Vi.getUnionId());
        }
        // The keyword search is applied only when both search fields pass Vi.isNotBlank and
        // Vi.isColumnName accepts the name, because the name becomes a column in the LIKE clause.
        if (Vi.isNotBlank(pageForm.getSearchName(), pageForm.getSearchKeyword()) && Vi.isColumnName(pageForm.getSearchName())) {
            cnd.where().andLike(pageForm.getSearchName(), pageForm.getSearchKeyword());
        }
        cnd.desc("ha.applyTime");
        sql.setCondition(cnd);
        return honorApplyViService.listPageMap(pageForm.getPageNumber(), pageForm.getPageSize(), sql);
    }


    /**
     * 执行审核
     *
     * @param id    待审核资格id
     * @param pass  是否通过
     * @param audit 审核操作
     */
    @At
    @ViReturn
    @RequiresPermissions("honor.audit.party")
    public Object doReview(String id, boolean pass, Audit audit) {
        // The auditor id and loginname always come from the logged-in principal and replace
        // whatever the request bound to those fields.
        audit.setAuditor(ShiroUtil.getPrincipalProperty("id").toString());
        audit.setLoginname(ShiroUtil.getPrincipalProperty("loginname").toString());
        audit.setAuditPass(pass);
        // The audit is inserted before the update because the returned audit's id is written into
        // partyAuditId. If no application has this id, the update changes nothing.
        audit = dao.insert(audit);
        honorApplyViService.update(Chain.make("stateId", pass ? 1800 : 1750).add("partyAuditId", audit.getId()), Cnd.where("id", "=", id));
        return null;
    }
}
