/*
 * Maps one approval record: approver login, name, idea and time. The key is a generated uuid.
 */
package io.v.nutz.modules.models;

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
 * @Description: 审批记录
 */
@Table("review")
@Data
public class Review {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("审批人工号")
    @ColDefine(type = ColType.VARCHAR, width = 120)
    private String loginname;

    @Column
    @Comment("审批人")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String username;

    @Column
    @Comment("审批意见")
    @ColDefine(type = ColType.VARCHAR, width = 255)
    private String idea;

    /**
     * Kept as text of up to 30 characters rather than a Date like Audit.auditTime, so ordering by
     * it compares strings.
     */
    @Column
    @Comment("审批时间")
    @ColDefine(type = ColType.VARCHAR, width = 30)
    private String time;
}
