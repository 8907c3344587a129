/*
 * A Nutz Dao entity for fw_knbf, with Lombok accessors. Each row is one hardship-aid application,
 * with the applicant, an optional proxy applicant, the date, a status code, the amount, the reason
 * and a signature.
 */
package io.v.nutz.zgfw.model.knbf;

import java.math.BigDecimal;

import lombok.Data;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

/**
 * 困难帮扶申请：本人或他人代为申请（sq_sqzt 1 待审核）
 */
@Table("fw_knbf")
@Data
public class Fw_knbf {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String sq_id;

    @Column
    @Comment("困难职工（申请人）id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String sq_sqr;

    @Column
    @Comment("代申请人id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String sq_dsqr;

    /**
     * Stores the date as a 32-character string rather than a Date, so sorting and parsing depend
     * on the format callers write.
     */
    @Column
    @Comment("申请日期")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String sq_sqsj;

    /**
     * An Integer wrapper, so it can be null.
     */
    @Column
    @Comment("申请状态")
    private Integer sq_sqzt;

    /**
     * A BigDecimal keeps the amount exact, in a column declared 12 wide with 2 decimal places.
     */
    @Column
    @Comment("申请帮扶金额")
    @ColDefine(type = ColType.FLOAT, width = 12, precision = 2)
    private BigDecimal sq_bzje;

    @Column
    @Comment("申请理由")
    @ColDefine(type = ColType.TEXT)
    private String sq_sqly;

    /**
     * A TEXT column, so it has no 32-character limit.
     */
    @Column
    @Comment("申请人签名")
    @ColDefine(type = ColType.TEXT)
    private String sqrqz;
}
