/*
 * Maps one audit decision: who reviewed, the verdict, the opinion, the time and the signature.
 * Business rows keep this id, and MemberApplyRecord loads it through @One links.
 */
package io.v.nutz.modules.models;

import java.util.Date;

import lombok.Data;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

/**
 * 审核记录：一次审核的审核人、结论和意见，业务数据以 auditId 指向它
 */
@Table("audit")
@Data
public class Audit {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    /**
     * Allows up to 120 characters, wider than the other name columns.
     */
    @Column
    @Comment("审核人工号")
    @ColDefine(type = ColType.VARCHAR, width = 120)
    private String loginname;

    @Column
    @Comment("审核人姓名")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String username;

    @Column
    @Comment("审核人")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String auditor;

    /**
     * Boolean, so null is distinct from a rejection.
     */
    @Column
    @Comment("是否通过")
    private Boolean auditPass;

    @Column
    @Comment("审核意见")
    @ColDefine(type = ColType.VARCHAR, width = 500)
    private String auditOpinion;

    @Column
    @Comment("审核时间")
    private Date auditTime;

    /**
     * TEXT, since the stored signature can be long.
     */
    @Column
    @Comment("审核签名")
    @ColDefine(type = ColType.TEXT)
    private String auditSign;

    @Column
    @Comment("其他")
    @ColDefine(type = ColType.VARCHAR, width = 500)
    private String other;
}
