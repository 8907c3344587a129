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
 * @Description: 审核记录（各类申请的每一级审核）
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

    @Column
    @Comment("审核人id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String auditor;

    @Column
    @Comment("审核人登录名")
    @ColDefine(type = ColType.VARCHAR, width = 64)
    private String loginname;

    @Column
    @Comment("审核人姓名")
    @ColDefine(type = ColType.VARCHAR, width = 64)
    private String username;

    @Column
    @Comment("是否通过")
    private Boolean auditPass;

    @Column
    @Comment("审核意见")
    @ColDefine(type = ColType.TEXT)
    private String auditOpinion;

    @Column
    @Comment("审核签名（base64 图片）")
    @ColDefine(type = ColType.TEXT)
    private String auditSign;

    @Column
    @Comment("审核时间")
    private Date auditTime;
}
