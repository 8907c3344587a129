/*
 * Maps one scoring-standard row of table kh_bz. nr_id ties it to an assessment content, and score
 * holds its standard score. zp and sh are in-memory slots for a department union's self-assessment
 * and the school union's mark.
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
 * @Description: 评分标准；zp、sh 为查询时附上的部门工会自评与校工会评分
 */
@Table("kh_bz")
@Data
public class Kh_bz {

    /**
     * String primary key; Nutz evaluates uuid() before insert to fill it, so callers leave it
     * unset.
     */
    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    /**
     * References Kh_nr.id; Kh_nr.bzs is matched on this column.
     */
    @Column
    @Comment("考核内容id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String nr_id;

    @Column
    @Comment("标准分")
    private Integer score;

    private Kh_zp zp;

    private Kh_xghsh sh;
}
