/*
 * Maps one row per department union per indicator and tracks its review state and the school
 * union's total score.
 */
package io.v.nutz.ghkh.model;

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
 * @Description: 部门工会考核记录（state 2 待校工会审核，3 已评分）
 */
@Table("kh_record")
@Data
public class Kh_record {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    /**
     * References Kh_zb.id.
     */
    @Column
    @Comment("考核指标id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String zb_id;

    /**
     * Department union key, the same role that flatid plays in Kh_zp and Kh_xghsh.
     */
    @Column
    @Comment("部门工会id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String union_id;

    /**
     * Boxed Integer, so a row read before any state is set yields null; compare with equals after
     * a null check.
     */
    @Column
    @Comment("状态")
    private Integer state;

    /**
     * Boxed, so it reads as null until a score is written.
     */
    @Column
    @Comment("校工会总评分")
    private Integer xgh_score;
}
