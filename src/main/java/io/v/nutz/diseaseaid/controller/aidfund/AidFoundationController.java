/*
 * Backs the aid fund membership review page. It lists application records joined with their state
 * names, approves or rejects them one at a time or in bulk, and exports a year's list to Excel.
 * Each approval first inserts an Audit row, links its id to the record and sets the record's
 * state. It then changes the applicant's membership fields on the user table and drops that user's
 * cache entry. Every endpoint needs a logged-in user, and reviewing also needs the
 * aidfund.foundation permission.
 */
package io.v.nutz.diseaseaid.controller.aidfund;

import cn.afterturn.easypoi.excel.ExcelExportUtil;
import cn.afterturn.easypoi.excel.entity.TemplateExportParams;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.dao.CndPlus;
import io.v.nutz.diseaseaid.feature.AidFundFeature;
import io.v.nutz.diseaseaid.mode.AidFundMemberMode;
import io.v.nutz.diseaseaid.model.AidFundMemberAuditRecord;
import io.v.nutz.diseaseaid.service.AidFundMemberAuditRecordService;
import io.v.nutz.modules.models.Audit;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.modules.services.AuditService;
import io.v.nutz.sys.models.Sys_union;
import io.v.nutz.sys.models.Sys_user;
import io.v.nutz.sys.services.SysUserService;
import io.v.nutz.util.ShiroUtil;
import io.v.nutz.util.ViTool;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@Ok("json:full")
@At("/platform/aidfund/foundation")
@RequiresAuthentication
public class AidFoundationController {

    @Inject
    private AidFundMemberAuditRecordService aidFundMemberAuditRecordService;    //基金申请审核
    @Inject
    private AuditService auditService; //审核
    @Inject
    private SysUserService sysUserService; //用户

    /**
     * Reads the current Shiro principal as a Sys_user and returns its union id, or an empty string
     * when the user has no union.
     */
    private String getUnionId() {
        Sys_user user = (Sys_user) ShiroUtil.getPrincipal();
        Sys_union union = user.getUnion();
        return union == null ? "" : union.getId();
    }

    @At("")
    @Ok("beetl:platform/diseaseaid/aidfund/foundation.html")
    @RequiresPermissions("aidfund.foundation")
    public void index() {
    }

    /**
     * 分页数据
     *
     * @param pageForm
     * @param pageParam
     * @param applyYear
     * @return
     */
    @At
    @ViReturn
    public Object pageData(PageForm pageForm, AidFundFeature.Condition.PageParam pageParam, String applyYear, boolean isAudit) {
        CndPlus cnd = CndPlus.create();
        // $condition is replaced by the WHERE and ORDER BY clauses built in cnd once setCondition
        // is called.
        Sql sql = Sqls.create("SELECT\n" +
                "\tafmar.*,\n" +
                "\tst.stateName,\n" +
                "\tst.stateColor\n" +
                "FROM\n" +
                "\t`aid_fund_member_audit_record` afmar\n" +
                "\tLEFT JOIN audit_state st ON st.stateId = afmar.stateId\n" +
                "\tLEFT JOIN `user` u ON u.id = afmar.userId $condition\n");

        // In audit mode only records in state 3020 are listed.
        if (isAudit) {
            cnd.and("afmar.stateId", "=", 3020);
        }
        // Compares the year of applyTime with applyYear; the EX form drops the clause when
        // applyYear is empty, so all years are then listed.
        cnd.andEX("YEAR(afmar.applyTime)", "=", applyYear);

        cnd.asc("afmar.stateId"); //待一级审核>待二级审核>不通过>通过
        cnd.desc("afmar.isJoin");  //申请加入的显示在前面
        cnd.asc("afmar.source");

        // Sorting is by stateId first, then isJoin, then source; the page form and page parameters
        // then add their own clauses to the same condition.
        cnd.and(pageForm);
        pageParam.participate(cnd);
        sql.setCondition(cnd);
        return aidFundMemberAuditRecordService.list(pageForm, sql);
    }

    /**
     * 审批
     *
     * @param id
     * @param pass
     * @param audit
     * @return
     */
    @At
    @ViReturn
    @RequiresPermissions("aidfund.foundation")
    public Object doReview(String id, boolean pass, Audit audit) {
        // The auditor's login and display names come from the current principal, so the Audit row
        // records who reviewed.
        audit.setLoginname(ShiroUtil.getPrincipalProperty("loginname").toString());
        audit.setUsername(ShiroUtil.getPrincipalProperty("username").toString());
        audit.setAuditTime(new Date());
        // The Audit must be inserted before the record is updated, because the record stores the
        // returned audit's id.
        audit = auditService.insert(audit);
        AidFundMemberAuditRecord aidFundMemberAuditRecord = aidFundMemberAuditRecordService.fetch(id);

        aidFundMemberAuditRecord.setFundAuditId(audit.getId());
        // Approval stores state 3030 and rejection stores 3025.
        aidFundMemberAuditRecord.setStateId(pass ? 3030 : 3025);
        aidFundMemberAuditRecordService.update(aidFundMemberAuditRecord);
        //通过时更新用户会员资格及加入时间，不通过时不变
        if (pass && aidFundMemberAuditRecord.getIsJoin()) {
            // Example: pass=true with isJoin=true sets aidFundMemberJoinTime to now and
            // aidFundMember to the NORMAL code for the record's user.
            sysUserService.update(Chain.make("aidFundMemberJoinTime", new Date()).add("aidFundMember", AidFundMemberMode.NORMAL.getCode()), Cnd.where("id", "=", aidFundMemberAuditRecord.getUserId()));
        } else if (pass) {//退会
            // pass=true with isJoin=false sets the quit time and the NONE code; pass=false leaves
            // the user row untouched.
            sysUserService.update(Chain.make("aidFundMemberQuitTime", new Date()).add("aidFundMember", AidFundMemberMode.NONE.getCode()), Cnd.where("id", "=", aidFundMemberAuditRecord.getUserId()));
        }
        // The cached user is dropped even on rejection, so the next read reloads that user from
        // the database.
        sysUserService.deleteCache(aidFundMemberAuditRecord.getUserId());
        return null;
    }

    /**
     * 审核通过
     * @param id
     * @param auditOpinion
     *            审批意见
     * @param auditSign
     * @return
     */
    @At
    @ViReturn
    @RequiresPermissions("aidfund.foundation")
    public Object doSubmits(String[] id, String auditOpinion, String auditSign) {
        // Approves each listed record in turn with the same opinion and signature; each record
        // gets its own Audit row, and an empty array changes nothing.
        for(String recordId:id){
            AidFundMemberAuditRecord auditRecord = aidFundMemberAuditRecordService.fetch(Cnd.where("id", "=", recordId));


            Audit audit = new Audit();
            audit.setLoginname(ShiroUtil.getPrincipalProperty("loginname").toString());
            audit.setUsername(ShiroUtil.getPrincipalProperty("username").toString());
            audit.setAuditOpinion(auditOpinion);
            audit.setAuditTime(new Date());
            audit.setAuditSign(auditSign);
            // The audit id read below comes from this same object, relying on insert to fill it
            // in.
            auditService.insert(audit);

            auditRecord.setId(recordId);
            auditRecord.setFundAuditId(audit.getId());
            auditRecord.setStateId(3030);

            // Only non-null fields are written, so any field left null keeps its value in the
            // table.
            aidFundMemberAuditRecordService.updateIgnoreNull(auditRecord);

            // Unlike doReview, this path always approves, so a non-joining record always ends
            // membership.
            if(auditRecord.getIsJoin()){
                sysUserService.update(Chain.make("aidFundMemberJoinTime", new Date()).add("aidFundMember", AidFundMemberMode.NORMAL.getCode()), Cnd.where("id", "=", auditRecord.getUserId()));
            }else{//退会
                sysUserService.update(Chain.make("aidFundMemberQuitTime", new Date()).add("aidFundMember", AidFundMemberMode.NONE.getCode()), Cnd.where("id", "=", auditRecord.getUserId()));
            }
            sysUserService.deleteCache(auditRecord.getUserId());
        }

        return null;
    }

    @At
    @Ok("void")
    @RequiresAuthentication
    public void exportMember(HttpServletResponse response, AidFundFeature.Condition.PageParam pageParam, String applyYear, boolean isAudit) throws IOException {
        ViTool.excelResponse(response, Calendar.getInstance().get(Calendar.YEAR) + "审核名单.xls");

        Map<String, Object> map = new HashMap<>();
        CndPlus cnd = CndPlus.create();
        Sql sql = Sqls.create("SELECT\n" +
                "\tafmar.*,\n" +
                "\tu.username,\n" +
                "\tu.loginname,\n" +
                "\tu.sex,\n" +
                "\tu.mobile,\n" +
                "\tu.unionname,\n" +
                "\tu.unitname,\n" +
                "\tu.idcard,\n" +
                "\tst.stateName,\n" +
                "\tst.stateColor\n" +
                "FROM\n" +
                "\t`aid_fund_member_audit_record` afmar\n" +
                "\tLEFT JOIN audit_state st ON st.stateId = afmar.stateId\n" +
                "\tLEFT JOIN `user` u ON u.id = afmar.userId $condition\n");

        if (isAudit) {
            cnd.and("afmar.stateId", "=", 3020);
        }
        // No page form is applied, so every matching row is exported, ordered by union name
        // descending.
        cnd.andEX("YEAR(afmar.applyTime)", "=", applyYear);
        cnd.desc("u.unionname");

        pageParam.participate(cnd);

        sql.setCondition(cnd);

        List<NutMap> mapList = aidFundMemberAuditRecordService.listMap(sql);
        // Adds a 1-based row number: of three rows, the first gets 1 and the last gets 3.
        for (int i = 0; i < mapList.size(); i++) {
            mapList.get(i).put("number", i + 1);
        }

        map.put("year", Calendar.getInstance().get(Calendar.YEAR));
        map.put("maplist", mapList);

        response.setContentType("application/octet-stream");
        // The UTF-8 bytes of the name are re-read as ISO8859-1 so that the Chinese file name
        // passes through the header byte for byte.
        response.setHeader("Content-Disposition", "attachment;filename=" + new String((Calendar.getInstance().get(Calendar.YEAR) + "新会员名单.xls").getBytes("utf-8"), "ISO8859-1"));
        TemplateExportParams params = new TemplateExportParams("templates/aidFoundation.xlsx");
        // EasyPOI fills templates/aidFoundation.xlsx from the map, and the workbook is written
        // straight to the response stream.
        Workbook workbook = ExcelExportUtil.exportExcel(params, map);
        workbook.write(response.getOutputStream());
    }
}
