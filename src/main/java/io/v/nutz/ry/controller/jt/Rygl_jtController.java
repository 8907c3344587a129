/*
 * Handles the pages and JSON endpoints under /platfotm/ry/jt/jtsq that list, add, edit, delete and
 * submit Ry_rygl_jt records through RyRygl_jtService. Users without the sysadmin or R10 role are
 * kept to records whose jtbmgh equals their own unionid. pageData applies that filter when
 * listing, and doEdit, doDel and tj call notOwnUnion before any write. doAdd fills the unit or
 * union display name from the lookup that jtlx selects. getUnit and unitOrUnionLeaderInfo supply
 * lookup data for the page.
 */
package io.v.nutz.ry.controller.jt;

import cn.wizzer.framework.base.Result;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.proposal.models.ProposalUndertake;
import io.v.nutz.ry.model.Ry_rygl_jt;
import io.v.nutz.ry.service.RyRygl_jtService;
import io.v.nutz.service.ViService;
import io.v.nutz.sys.models.Sys_union;
import io.v.nutz.sys.services.SysUnionService;
import io.v.nutz.sys.services.SysUnitService;
import io.v.nutz.util.ShiroUtil;

import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

/**
 * @Description: 课题控制层
 */
@At("/platfotm/ry/jt/jtsq")
@IocBean
@Ok("json:full")
public class Rygl_jtController {

    @Inject
    private SysUnionService sysUnionService;

    @Inject
    private SysUnitService sysunitService;

    @Inject
    private RyRygl_jtService ryRygl_jtService;

    @Inject("ProposalUndertake")
    private ViService<ProposalUndertake> proposalUndertakeViService;

    @At("")
    @Ok("beetl:/platform/ry/jt/jtsq.html")
    public void index() {
    }

    @At
    @ViReturn
    public Object pageData(Integer pageNumber, Integer pageSize, String jtlx, String searchName, String keyword, String year) {
        try {
            Cnd cnd = Cnd.NEW();
            // jtlx is always compared, while year, keyword and the union filter are added only
            // under their conditions.
            cnd.and("jtlx", "=", jtlx);
            if (Strings.isNotBlank(year)) {
                // A prefix match, so any sqsj value that begins with the given year text is kept.
                cnd.and("sqsj", "like", year + "%");
            }
            // searchName is placed into the condition as a column name, so it is used only when
            // Vi.isColumnName accepts it. The keyword is wrapped in % on both sides to make a
            // contains match.
            if (Strings.isNotBlank(keyword) && Strings.isNotBlank(searchName) && Vi.isColumnName(searchName)) {
                cnd.and(searchName, "like", "%" + keyword + "%");
            }
            // This branch is empty, so sysadmin and R10 users list every union's records.
            if (ShiroUtil.hasRole("sysadmin") || ShiroUtil.hasRole("R10")) {
                //系统管理员所有的都能看到
            } else {
                cnd.and("jtbmgh", "=", ShiroUtil.getPrincipalProperty("unionid"));
            }
            cnd.desc("sqsj");
            return ryRygl_jtService.listPage(pageNumber, pageSize, cnd);
        } catch (Exception e) {
            // Any failure is printed and null is returned instead of a page.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 新增
     */
    @At
    @ViReturn
    public Object doAdd(Ry_rygl_jt ry_rygl_jt) {
        // New records get the current date as sqsj and state sqzt "0". jtlx "1" copies unitName
        // from the ProposalUndertake keyed by jtbmdw, and "2" copies unionname from the Sys_union
        // keyed by jtbmgh. Any other jtlx fills neither name.
        ry_rygl_jt.setSqsj(DateUtil.getDate());
        ry_rygl_jt.setSqzt("0");
        if (ry_rygl_jt.getJtlx().equals("1")) {
            ProposalUndertake proposalUndertake = proposalUndertakeViService.fetch(ry_rygl_jt.getJtbmdw());
            ry_rygl_jt.setJtbmdwname(proposalUndertake.getUnitName());
        }
        if (ry_rygl_jt.getJtlx().equals("2")) {
            Sys_union sys_union = sysUnionService.fetch(ry_rygl_jt.getJtbmgh());
            ry_rygl_jt.setJtbmghname(sys_union.getUnionname());
        }
        ryRygl_jtService.insert(ry_rygl_jt);
        return null;
    }

    /**
     * 修改
     */
    @At
    @ViReturn
    public Object doEdit(Ry_rygl_jt ry_rygl_jt) {
        if (notOwnUnion(ry_rygl_jt.getId())) {
            return Result.error("无权操作");
        }
        // Only non-null fields of the submitted object are written, so fields missing from the
        // form keep their stored values.
        ryRygl_jtService.updateIgnoreNull(ry_rygl_jt);
        return null;
    }

    /**
     * 删除
     */
    @At
    @ViReturn
    public Object doDel(String id) {
        if (notOwnUnion(id)) {
            return Result.error("无权操作");
        }
        ryRygl_jtService.delete(id);
        return null;
    }

    /** A group of another union: the list shows people other than the administrators and R10 their own union's groups only. */
    private boolean notOwnUnion(String id) {
        // Returns true only for a user with neither role when no row matches both the id and their
        // unionid. An unknown id therefore also counts as not owned and blocks the action.
        return !ShiroUtil.hasRole("sysadmin") && !ShiroUtil.hasRole("R10")
                && ryRygl_jtService.count(Cnd.where("id", "=", id).and("jtbmgh", "=", ShiroUtil.getPrincipalProperty("unionid"))) == 0;
    }

    @At
    @ViReturn
    public Object getUnit() {
        // Lists enabled units (isEnable = 1) in unitCode order; doAdd resolves jtbmdw against
        // these same ProposalUndertake records.
        return proposalUndertakeViService.query(Cnd.where("isEnable", "=", 1).asc("unitCode"));
    }

    @At
    @ViReturn
    public Object tj(Ry_rygl_jt ry_rygl_jt) {
        if (notOwnUnion(ry_rygl_jt.getId())) {
            return Result.error("无权操作");
        }
        // After the ownership check, submitting sets sqzt to "3" and writes the other non-null
        // fields in the same update.
        ry_rygl_jt.setSqzt("3");
        ryRygl_jtService.updateIgnoreNull(ry_rygl_jt);
        return null;
    }

    /**
     * 单位或团体组织负责人信息
     * 单位Id 或者 团体组织Id
     */
    @At
    @ViReturn
    public Object unitOrUnionLeaderInfo(String unitId, boolean isUnit) {
        // $field is substituted as text: cbdwid when isUnit is true, unionid otherwise. @id and
        // @role are bound parameters, and the role id is also chosen by isUnit. fetch returns a
        // single row holding username and mobile.
        Sql sql = Sqls.create("SELECT\n" +
                "\tu.username,\n" +
                "\tu.mobile\n" +
                "FROM\n" +
                "\tsys_user_role sur\n" +
                "\tLEFT JOIN sys_user u ON sur.userId = u.id\n" +
                "WHERE\n" +
                "\tsur.$field = @id and sur.roleId = @role\n")
                .setVar("field", isUnit ? "cbdwid" : "unionid")
                .setParam("id", unitId)
                .setParam("role", isUnit ? "2b17b5d68c754914b4637dddb66ea4ed" : "5d342e614e9a48288d50154bcdcc75d3");
        return proposalUndertakeViService.fetch(sql);
    }
}
