/*
 * Handles the applicant side of the new reimbursement form: the page, creating and editing an
 * application, reading one, and the union's remaining quota. doAdd takes the owner, unit, union,
 * state and apply time from the logged-in session, so values the client sends for these fields are
 * replaced. doEdit goes ahead only for the user who owns the stored record, and always saves the
 * application with state AUDIT_CONFIRM. Creating an application, and editing one whose submitted
 * state is MODIFY, both query the login names of the users who hold one fixed role.
 */
package io.v.nutz.reimbursement.controller;

import cn.wizzer.framework.base.Result;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.service.BaseService;
import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.jf.model.jf_yjgh;
import io.v.nutz.reimbursement.constants.ReimbursementState;
import io.v.nutz.reimbursement.models.ReimbursementNew;
import io.v.nutz.util.ShiroUtil;
import io.v.nutz.web.commons.slog.annotation.SLog;

import java.util.List;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;

@At("/platform/reimbursement/applyNew")
@Ok("json:full")
@IocBean
@RequiresAuthentication
public class applyNewController {
    @Inject
    private BaseService baseService;
    /*
     *新的页面
     */
    @At("")
    @Ok("beetl:/platform/reimbursement/applyNew.html")
    @RequiresPermissions("reimbursement.applyNew")
    public void index() {
    }

    /*
     *新增申请单
     */
    @At
    @ViReturn
    @RequiresAuthentication
    @SLog(tag = "工会报销", msg = "新增一条记录", param = true, result = true)
    public Object doAdd(@Param("data") ReimbursementNew reimbursementNew) {
        // These session values are set after binding, so they override whatever the client sent in
        // "data".
        reimbursementNew.setUserId(ShiroUtil.getUserId());
        reimbursementNew.setUnitId(ShiroUtil.getUnitId());
        reimbursementNew.setUnionId(Vi.getUnionId());
        // Each new application starts at AUDIT_CONFIRM.
        reimbursementNew.setState(ReimbursementState.AUDIT_CONFIRM);
        reimbursementNew.setApplyTime(DateUtil.getDateTime());
        baseService.insert(reimbursementNew);
        // Lists the login names of users assigned the role whose id is bound to @kj.
        Sql sql = Sqls.create("" +
                "SELECT\n" +
                "	u.loginname\n" +
                "FROM\n" +
                "	sys_user_role role\n" +
                "	LEFT JOIN sys_user u ON u.id = role.userId\n" +
                "WHERE\n" +
                "	role.roleId = @kj\n");
        sql.setParam("kj", "4f72d9259837486a8092c19897fa9dd6");
        List<NutMap> list = baseService.listMap(sql);
        list.forEach(v -> {
        });
        return null;
    }

    /*
     *查询一条 ，只有基本信息
     */
    @At
    @ViReturn
    @RequiresAuthentication
    public Object findOne(String id) {
        // Fetches by primary key and returns only the stored ReimbursementNew fields, or null when
        // no row has that id.
        return baseService.dao().fetch(ReimbursementNew.class, id);
    }

    @At
    @ViReturn
    @RequiresAuthentication
    @SLog(tag = "工会报销", msg = "编辑一条记录", param = true, result = true)
    public Object doEdit(@Param("data") ReimbursementNew reimbursementNew) {
        ReimbursementNew old = baseService.dao().fetch(ReimbursementNew.class, reimbursementNew.getId());
        // Ownership is checked against the stored row, not the submitted one. A missing row and
        // another user's row both get the same error.
        if (old == null || !ShiroUtil.getUserId().equals(old.getUserId())) {
            return Result.error("只能修改本人的申请");
        }

        // The state checked here is the one the client submitted; it is read before being
        // overwritten two lines below.
        if (reimbursementNew.getState().equals(ReimbursementState.MODIFY)) {
            Sql sql = Sqls.create("" +
                    "SELECT\n" +
                    "	u.loginname\n" +
                    "FROM\n" +
                    "	sys_user_role role\n" +
                    "	LEFT JOIN sys_user u ON u.id = role.userId\n" +
                    "WHERE\n" +
                    "	role.roleId = @kj\n");
            sql.setParam("kj", "4f72d9259837486a8092c19897fa9dd6");
            List<NutMap> list = baseService.listMap(sql);
            list.forEach(v -> {
            });
        }
        // Any edit, whatever state was sent, puts the application back to AUDIT_CONFIRM.
        reimbursementNew.setState(ReimbursementState.AUDIT_CONFIRM);
        // Fields left null in the submission keep their stored values.
        baseService.updateIgnoreNull(reimbursementNew);
        return null;
    }
    /**
     * 获取工会账户余额
     */
    @At
    @RequiresAuthentication
    public Object getBalance() {
        // Looks up the quota row for the current user's union and the current year, with state 1.
        jf_yjgh yjgh = baseService.dao().fetch(jf_yjgh.class, Cnd.where("unionId", "=", Vi.getUnionId()).and("year", "=", DateUtil.getYear()).and("state", "=", 1));
        if (yjgh != null) {
            // For example, a total quota of 5000 with 1200 used returns 3800.
            double balance = yjgh.getTotalQuota() - yjgh.getUsedQuota();
            return Result.success(balance);
        }
        // When no matching quota row exists, the result is a float zero rather than an error.
        return Result.success(0f);
    }
}
