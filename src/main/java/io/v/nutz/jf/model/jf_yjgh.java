/*
 * Maps one union's funding quota for one year: the total and the amount already used. Remaining
 * quota is total minus used and is not stored.
 */
package io.v.nutz.jf.model;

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
 * @Description: 工会年度经费额度
 */
@Table("jf_yjgh")
@Data
public class jf_yjgh {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("工会id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String unionId;

    /**
     * Four-character text, so years compare as strings.
     */
    @Column
    @Comment("年份")
    @ColDefine(type = ColType.VARCHAR, width = 4)
    private String year;

    @Column
    @Comment("状态")
    private Integer state;

    /**
     * Primitive double, so a new row stores 0 rather than null; the column keeps two decimals, so
     * 1234.567 is held as 1234.57.
     */
    @Column
    @Comment("总额度")
    @ColDefine(type = ColType.FLOAT, width = 12, precision = 2)
    private double totalQuota;

    /**
     * Same rules as totalQuota; it is not checked against totalQuota here.
     */
    @Column
    @Comment("已用额度")
    @ColDefine(type = ColType.FLOAT, width = 12, precision = 2)
    private double usedQuota;
}
