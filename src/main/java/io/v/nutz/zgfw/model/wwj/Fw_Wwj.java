/*
 * A Nutz Dao entity for fw_wwj, with Lombok accessors, that keeps an application and both review
 * stages in one row. The applicant's fields come first. Then the branch-union and school-union
 * stages each have their own opinion, signature, reviewer and time columns. The status code
 * records which stage the row has reached, and the review columns are plain text or strings.
 */
package io.v.nutz.zgfw.model.wwj;

import java.math.BigDecimal;

import lombok.Data;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

/**
 * 职工慰问申请：申请人提交，分工会、校工会依次审核（status 1 待分工会审核，2 待校工会审核，3 通过，4 退回）
 */
@Table("fw_wwj")
@Data
public class Fw_Wwj {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String id;

    @Column
    @Comment("申请人id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String sqr;

    /**
     * Stores the date as a 32-character string rather than a Date.
     */
    @Column
    @Comment("申请日期")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String sqsj;

    @Column
    @Comment("被慰问人id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String wwuserid;

    @Column
    @Comment("慰问类型：1 生病住院，2 结婚，3 生育，4 会员去世，5 直系亲属去世，6 其他")
    private Integer wwlx;

    /**
     * A BigDecimal keeps the amount exact, in a column declared 12 wide with 2 decimal places.
     */
    @Column
    @Comment("慰问金额")
    @ColDefine(type = ColType.FLOAT, width = 12, precision = 2)
    private BigDecimal wwje;

    @Column
    @Comment("备注")
    @ColDefine(type = ColType.TEXT)
    private String bz;

    /**
     * An Integer wrapper, so it can be null.
     */
    @Column
    @Comment("状态")
    private Integer status;

    @Column
    @Comment("申请人签名")
    @ColDefine(type = ColType.TEXT)
    private String sqrqz;

    @Column
    @Comment("分工会审核意见")
    @ColDefine(type = ColType.TEXT)
    private String fghshyj;

    @Column
    @Comment("分工会审核签名")
    @ColDefine(type = ColType.TEXT)
    private String fghqz;

    @Column
    @Comment("分工会审核人")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String fghshrname;

    /**
     * Stores the time as a string, like the application date.
     */
    @Column
    @Comment("分工会审核时间")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String fghshsj;

    @Column
    @Comment("校工会审核意见")
    @ColDefine(type = ColType.TEXT)
    private String xghshyj;

    @Column
    @Comment("校工会审核签名")
    @ColDefine(type = ColType.TEXT)
    private String xghqz;

    @Column
    @Comment("校工会审核人")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String xghshrname;

    /**
     * Stores the time as a string, in the same form as the other stage's time.
     */
    @Column
    @Comment("校工会审核时间")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String xghshsj;
}
