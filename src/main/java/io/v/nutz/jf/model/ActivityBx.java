/*
 * Maps one activity reimbursement row: who applied, when, its state and the standing vice
 * chairman's audit record. The key is a generated uuid.
 */
package io.v.nutz.jf.model;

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
 * @Description: 活动报销
 */
@Table("activity_bx")
@Data
public class ActivityBx {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    /**
     * Stored as VARCHAR text, unlike the Integer state columns of other entities, so values
     * compare as strings.
     */
    @Column
    @Comment("状态")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String state_id;

    /**
     * Points to the audit record of the standing vice chairman's review.
     */
    @Column
    @Comment("常务副理事长审核记录id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String standing_vice_chairman_audit_id;

    @Column
    @Comment("申请人")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String user_id;

    @Column
    @Comment("申请时间")
    private Date apply_time;
}
