/*
 * Maps one reimbursement application row: its applicant, the item being reimbursed and that item's
 * kind, a numeric state and the application time.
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
 * @Description: 报销单：指向活动报销或慰问的申请
 */
@Table("reimbursement")
@Data
public class Reimbursement {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("申请人id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String userid;

    @Column
    @Comment("报销事项id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String reimbursementId;

    /**
     * Despite its name this holds a number, not a 32-character id like reimbursementId.
     */
    @Column
    @Comment("报销事项类型")
    private Integer reimbursementItemId;

    @Column
    @Comment("状态")
    private Integer state;

    /**
     * Kept as text of up to 30 characters, so ordering and range checks compare strings, not
     * times.
     */
    @Column
    @Comment("申请时间")
    @ColDefine(type = ColType.VARCHAR, width = 30)
    private String applyTime;
}
