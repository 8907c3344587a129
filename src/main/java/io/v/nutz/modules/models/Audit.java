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
 * @Description: 审核记录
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
    @Comment("审核人工号")
    @ColDefine(type = ColType.VARCHAR, width = 120)
    private String loginname;

    @Column
    @Comment("审核人")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String username;

    @Column
    @Comment("审核意见")
    @ColDefine(type = ColType.VARCHAR, width = 255)
    private String auditOpinion;

    @Column
    @Comment("审核签名")
    @ColDefine(type = ColType.TEXT)
    private String auditSign;

    @Column
    @Comment("审核时间")
    private Date auditTime;
}
