/*
 * Maps one union reimbursement request: applicant, unit and union ids, a reason, an amount, a
 * numeric state and the application time as text.
 */
package io.v.nutz.reimbursement.models;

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
 * @Description: 工会报销申请
 */
@Table("reimbursement_new")
@Data
public class ReimbursementNew {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    /**
     * The column here is userId, where Reimbursement uses userid.
     */
    @Column
    @Comment("申请人id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String userId;

    @Column
    @Comment("单位id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String unitId;

    @Column
    @Comment("工会id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String unionId;

    @Column
    @Comment("报销事由")
    @ColDefine(type = ColType.VARCHAR, width = 255)
    private String reason;

    /**
     * FLOAT with width 12 and precision 2 keeps two decimals and at most ten digits before the
     * point, so 9999999999.99 is the largest amount.
     */
    @Column
    @Comment("金额")
    @ColDefine(type = ColType.FLOAT, width = 12, precision = 2)
    private Double money;

    @Column
    @Comment("状态")
    private Integer state;

    /**
     * Text, not a date column; comparisons on it are string comparisons.
     */
    @Column
    @Comment("申请时间")
    @ColDefine(type = ColType.VARCHAR, width = 30)
    private String applyTime;
}
