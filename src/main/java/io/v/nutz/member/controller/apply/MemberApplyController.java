/*
 * Endpoints under /platform/member/apply/submit, each requiring member.apply.submit, through which
 * a user applies to join the union. unionInfo loads the current user's profile with the union
 * resolved through their unit, the union's managers and their apply history, and sets flags saying
 * whether a first or a repeat application is allowed. doApply stores an optional signature and
 * hands a new record to the CREATE step of MemberApplyAuditHandle. doEdit saves profile edits and
 * can mark a self-check task finished. exportApply fills a Word template with the profile,
 * signatures and audit results and streams it as a docx download.
 */
package io.v.nutz.member.controller.apply;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.deepoove.poi.XWPFTemplate;
import com.deepoove.poi.config.Configure;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.OfficeTemplateUtil;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.member.handle.MemberApplyAuditHandle;
import io.v.nutz.member.model.MemberApplyRecord;
import io.v.nutz.member.model.MemberCheckSelfTask;
import io.v.nutz.service.ViService;
import io.v.nutz.sys.models.Sys_signature;
import io.v.nutz.sys.models.Sys_user;
import io.v.nutz.sys.services.SysSignatureService;
import io.v.nutz.sys.services.SysUserService;
import io.v.nutz.util.ShiroUtil;
import io.v.nutz.util.ViTool;
import io.v.nutz.web.commons.base.Globals;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.ddr.poi.html.HtmlRenderPolicy;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.json.Json;
import org.nutz.lang.Lang;
import org.nutz.lang.Strings;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;
import org.nutz.trans.Trans;

@At("/platform/member/apply/submit")
@Ok("json:full")
@IocBean
public class MemberApplyController {

    /**
     * The named bean serves both raw SQL fetches into NutMap and entity fetches of
     * MemberApplyRecord.
     */
    @Inject("MemberApplyRecord")
    private ViService<MemberApplyRecord> memberApplyRecordViService;
    @Inject
    private OfficeTemplateUtil officeTemplateUtil;
    @Inject
    private Vi vi;
    @Inject
    private SysUserService sysUserService;
    @Inject
    private SysSignatureService sysSignatureService;


    @At("")
    @Ok("beetl:/platform/member/apply/index.html")
    @RequiresPermissions("member.apply.submit")
    public void index() {
    }

    @At
    @ViReturn
    @RequiresPermissions("member.apply.submit")
    public Object unionInfo() {
        // Unit and union come through left joins, so a user without a unit, or a unit without a
        // union, gets a null unionid. The union is taken from the unit, not from a user column.
        Sql userSql = Sqls.create("SELECT\n" +
                "	u.id,\n" +
                "	u.username,\n" +
                "	u.loginname,\n" +
                "	u.member,\n" +
                "	un.id unionid,\n" +
                "	un.unioncode,\n" +
                "	un.unionname,\n" +
                "	un.telephone,\n" +
                "	u.idType,\n" +
                "	u.idcard,\n" +
                "	u.family,\n" +
                "	u.education,\n" +
                "	u.academicDegree,\n" +
                "	u.political,\n" +
                "	u.position,\n" +
                "	u.homeAddress,\n" +
                "	u.registeredResidence,\n" +
                "	u.sex,\n" +
                "	u.specialSkill,\n" +
                "	u.vita,\n" +
                "	u.mobile,\n" +
                "	u.nation,\n" +
                "	u.marriage,\n" +
                "	u.unitid,\n" +
                "	u.jobTitle,\n" +
                "	unit.name as unitname\n" +
                "FROM\n" +
                "	sys_user u\n" +
                "	LEFT JOIN sys_unit unit ON u.unitid = unit.id\n" +
                "	LEFT JOIN sys_union un ON unit.unionid = un.id\n" +
                "WHERE\n" +
                "	u.id = @id\n").setParam("id", ShiroUtil.getPrincipalProperty("id"));
        NutMap user = memberApplyRecordViService.fetch(userSql);
        // With no union resolved, the profile is returned without manager, record, records or any
        // apply flag.
        if (Strings.isNotBlank(user.getString("unionid"))) {
            // GROUP_CONCAT joins, with commas, the distinct usernames of users who hold the given
            // role for this union, giving a single string.
            Sql managerSql = Sqls.create("SELECT\n" +
                    "	GROUP_CONCAT(DISTINCT u.username ) manager\n" +
                    "FROM\n" +
                    "	sys_user u\n" +
                    "	LEFT JOIN sys_user_role sur ON u.id = sur.userId\n" +
                    "	WHERE sur.roleId = @roleId and sur.unionid = @unionId\n").setParam("roleId", "9c1f19e385914fef82bc35da7c9ded36").setParam("unionId", user.getString("unionid"));
            user.setv("manager", memberApplyRecordViService.fetch(managerSql).getString("manager"));
            // Lists all of the user's apply records, newest first, so index 0 is the latest.
            Sql marSql = Sqls.create("SELECT\n" +
                    "	mar.*,\n" +
                    "	u.username,\n" +
                    "	u.loginname,\n" +
                    "	un.unionname,\n" +
                    "	state.stateName,\n" +
                    "	state.stateColor\n" +
                    "FROM\n" +
                    "	member_apply_record mar\n" +
                    "	LEFT JOIN audit_state state ON mar.stateId = state.stateId\n" +
                    "	LEFT JOIN sys_union un ON mar.unionId = un.id\n" +
                    "	LEFT JOIN sys_user u ON mar.userId = u.id\n" +
                    "WHERE\n" +
                    "	mar.userId = @userId\n" +
                    "ORDER BY\n" +
                    "	mar.applyTime desc\n").setParam("userId", ShiroUtil.getPrincipalProperty("id"));
            List<NutMap> records = memberApplyRecordViService.listMap(marSql);
            if (records.size() > 0) {
                NutMap record = records.get(0);
                user.setv("record", record);
                // Only the latest record decides. stateId 15 or 25 sets reApply, while 30 sets
                // apply only if the user is not yet a member, and other states set neither. For
                // example, latest stateId 30 with member false gives apply true.
                if (record.getInt("stateId") == 15 || record.getInt("stateId") == 25) {
                    user.setv("reApply", true);
                } else if (record.getInt("stateId") == 30 && !user.getBoolean("member")) {
                    user.setv("apply", true);
                }
            } else if (!user.getBoolean("member")) {
                user.setv("apply", true);
            }
            // records is set even when empty, whenever a union was found.
            user.setv("records", records);
        }
        return user;
    }


    @At
    @ViReturn
    @RequiresPermissions("member.apply.submit")
    public Object doApply(@Param("memberStates") Integer memberStates, @Param("sign") String sign, @Param("applyFunMember") Boolean applyFunMember) {
        // Without a signature the record gets an empty signId instead of null.
        String id = "";
        if (Strings.isNotBlank(sign)) {
            id = sysSignatureService.insert(new Sys_signature(sign)).getId();
        }
        // The new record carries applyFunMember, memberStates and signId, and is passed with a
        // null second argument. Whatever the CREATE step returns is sent back.
        return MemberApplyAuditHandle.CREATE.next(new MemberApplyRecord().setApplyFunMember(applyFunMember)
                .setMemberStates(memberStates).setSignId(id), null);
    }

    @At
    @ViReturn
    @RequiresPermissions("member.apply.submit")
    public Object doEdit(Sys_user sys_user, @Param(value = "taskId", required = false) String taskId) {
        // Runs both updates in one transaction, so the task flag and the profile change commit or
        // roll back together.
        Trans.exec(() -> {
            if (StrUtil.isNotBlank(taskId)) {
                // The task update also matches the current user's id, so only that user's row for
                // the taskId is marked finished.
                sysUserService.dao().update(MemberCheckSelfTask.class,
                        Chain.make("isFinish", true),
                        Cnd.where("taskId", "=", taskId).and("userId", "=", ShiroUtil.getUserId()));
            }
            // Null fields in the bound Sys_user leave their columns unchanged, and the row is
            // chosen by the id sent in the request. Evicting the cache afterwards makes the next
            // read load the new values.
            sysUserService.updateIgnoreNull(sys_user);
            sysUserService.deleteCache(sys_user.getId());
        });
        return null;
    }

    @At
    @Ok("void")
    @RequiresPermissions("member.apply.submit")
    public void exportApply(@Param(value = "userId", required = false) String userId, HttpServletResponse response) {
        // try-with-resources closes the output stream. Any exception is only printed, so the
        // client gets whatever bytes were written before the failure.
        try (ServletOutputStream os = response.getOutputStream()) {
            // workUnit is built from the username and the job title joined by the character 、.
            // Apply records are left-joined, and fetch yields a single row.
            Sql sql = Sqls.create("SELECT\n" +
                    "	u.username,\n" +
                    "	u.sex,\n" +
                    "	u.nation,\n" +
                    "	u.education,\n" +
                    "	concat(u.username, '、', u.jobTitle) as workUnit,\n" +
                    "	u.marriage,\n" +
                    "	u.academicDegree,\n" +
                    "	u.political,\n" +
                    "	u.idcard,\n" +
                    "	u.mobile,\n" +
                    "	u.registeredResidence,\n" +
                    "	u.homeAddress,\n" +
                    "	u.vita,\n" +
                    "	u.specialSkill,\n" +
                    "	u.family,\n" +
                    "	mar.signId,\n" +
                    "	mar.applyTime\n" +
                    "FROM\n" +
                    "	sys_user u\n" +
                    "left join member_apply_record mar on mar.userId = u.id\n" +
                    "WHERE u.id = @id\n").setParam("id", Strings.isNotBlank(userId) ? userId : ShiroUtil.getUserId());
            NutMap userMap = memberApplyRecordViService.fetch(sql);
            // The user's latest apply record by applyTime, used for the audit fields.
            MemberApplyRecord applyRecord = memberApplyRecordViService.fetch(Cnd.where("userId", "=", Strings.isNotBlank(userId) ? userId : ShiroUtil.getUserId()).desc("applyTime"));
            // Loads the record's linked objects so getUnionAudit and getSchoolAudit below can
            // return them.
            memberApplyRecordViService.fetchLinks(applyRecord, null);
            if (Strings.isNotBlank(userMap.getString("signId"))) {
                Sys_signature signature = sysSignatureService.fetch(userMap.getString("signId"));
                // The signature image is built from the stored signature data, and is null when no
                // signature row is found for signId.
                userMap.setv("userSign", signature != null ? Vi.getImg(signature.getData()) : null);
            }
            if (Lang.isNotEmpty(applyRecord) && applyRecord.getUnionAudit() != null) {
                // Union audit opinion, auditor name, optional signature image and date. The date
                // is formatted as year, month and day followed by Chinese unit characters.
                userMap.put("unionOpinion", applyRecord.getUnionAudit().getAuditOpinion());
                userMap.put("unionUserName", applyRecord.getUnionAudit().getUsername());
                if (StrUtil.isNotBlank(applyRecord.getUnionAudit().getAuditSign())) {
                    userMap.put("unionUserSign", Vi.getImg(applyRecord.getUnionAudit().getAuditSign()));
                }
                userMap.put("unionDate", DateUtil.format(applyRecord.getUnionAudit().getAuditTime(), "yyyy年MM月dd日"));
            }
            if (Lang.isNotEmpty(applyRecord) && applyRecord.getSchoolAudit() != null) {
                // School audit fields, filled in the same way but without an auditor name.
                userMap.put("schoolOpinion", applyRecord.getSchoolAudit().getAuditOpinion());
                if (StrUtil.isNotBlank(applyRecord.getSchoolAudit().getAuditSign())) {
                    userMap.put("schoolSign", Vi.getImg(applyRecord.getSchoolAudit().getAuditSign()));
                }
                userMap.put("schoolDate", DateUtil.format(applyRecord.getSchoolAudit().getAuditTime(), "yyyy年MM月dd日"));
            }
            Date applyTime = applyRecord.getApplyTime();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(applyTime);
            // Year, month and day come from the applyTime of the joined query row, not from
            // applyRecord. DateUtil.month is zero-based, hence the +1: March yields 2, which
            // becomes 3.
            userMap.put("year", DateUtil.year(userMap.getTime("applyTime")));
            userMap.put("month", DateUtil.month(userMap.getTime("applyTime")) + 1);
            userMap.put("day", DateUtil.dayOfMonth(userMap.getTime("applyTime")));
            // The school name comes from the GxName entry in the global config.
            userMap.put("schoolName", Globals.MyConfig.getString("GxName"));
            // Prepares the response for a download named after the username, and runs before
            // rendering writes anything to os.
            ViTool.excelResponse(response, userMap.getString("username") + "-工会入会申请表.docx");
            // 创建 HtmlRenderPolicy 渲染 HTML 内容
            HtmlRenderPolicy htmlRenderPolicy = new HtmlRenderPolicy();
            // 配置渲染策略
            Configure configure = Configure.builder().bind("vita", htmlRenderPolicy).build();
            // 编译模板并填充数据
            XWPFTemplate.compile(officeTemplateUtil.getPath("memberApply"), configure)
                    .render(userMap)
                    .writeAndClose(os);
            System.out.println(Json.toJson(userMap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
