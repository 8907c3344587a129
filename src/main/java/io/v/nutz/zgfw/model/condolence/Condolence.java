/*
 * A Nutz Dao entity for the condolence table, with Lombok accessors. Each row holds one
 * reimbursement: its handler, application time, amount, state and the id of its executive-level
 * review record.
 */
package io.v.nutz.zgfw.model.condolence;

import java.math.BigDecimal;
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
 * 职工慰问的报销：慰问金额、经办人与审核状态
 */
@Table("condolence")
@Data
public class Condolence {

    /**
     * The primary key, filled by the uuid() expression before insert.
     */
    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("经办人id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String manager;

    /**
     * Uses a Date type, unlike the string dates in the fw_ tables.
     */
    @Column
    @Comment("申请时间")
    private Date apply_time;

    /**
     * A BigDecimal keeps the amount exact, and the column is declared 12 wide with 2 decimal
     * places.
     */
    @Column
    @Comment("慰问金额")
    @ColDefine(type = ColType.FLOAT, width = 12, precision = 2)
    private BigDecimal money;

    /**
     * A string of at most 10 characters, not an integer code.
     */
    @Column
    @Comment("审核状态")
    @ColDefine(type = ColType.VARCHAR, width = 10)
    private String state_id;

    @Column
    @Comment("执行层级审核的审核记录id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String executive_chairman_review;
}
