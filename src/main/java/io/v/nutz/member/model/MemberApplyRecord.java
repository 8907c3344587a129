/*
 * Maps one membership application and its two reviews. MemberApplyAuditHandle.CREATE fills userId,
 * unionId, applyTime and stateId 10 through the chained setters and inserts the row. unionAuditId
 * and schoolAuditId each name an Audit row, which the @One fields load on a fetchLinks call.
 */
package io.v.nutz.member.model;

import io.v.nutz.modules.models.Audit;

import java.util.Date;

import lombok.Data;
import lombok.experimental.Accessors;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.One;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

/**
 * @Description: 入会申请记录；stateId 见 audit_state（10 待部门工会审核，15 部门工会驳回，20 待校工会审核，25 校工会驳回，30 通过）
 */
@Table("member_apply_record")
@Data
@Accessors(chain = true)
public class MemberApplyRecord {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("申请人id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String userId;

    @Column
    @Comment("申请人所在部门工会id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String unionId;

    @Column
    @Comment("审核状态")
    private Integer stateId;

    @Column
    @Comment("申请时间")
    private Date applyTime;

    /**
     * Boolean, so null means the applicant gave no answer, distinct from false.
     */
    @Column
    @Comment("是否同时申请互助基金会员")
    private Boolean applyFunMember;

    @Column
    @Comment("会员身份")
    private Integer memberStates;

    /**
     * Holds a sys_signature id, not the signature itself.
     */
    @Column
    @Comment("申请人签名（sys_signature）id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String signId;

    @Column
    @Comment("部门工会审核id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String unionAuditId;

    @Column
    @Comment("校工会审核id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String schoolAuditId;

    /**
     * Not a column: filled only when links are fetched, from the Audit whose id is in
     * unionAuditId.
     */
    @One(field = "unionAuditId")
    private Audit unionAudit;

    /**
     * Filled from schoolAuditId the same way.
     */
    @One(field = "schoolAuditId")
    private Audit schoolAudit;
}
