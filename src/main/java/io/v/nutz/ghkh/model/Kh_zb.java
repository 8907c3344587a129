/*
 * Maps an assessment indicator set, the root of a three-level tree. Kh_zb holds Kh_nr contents
 * through nrs, and each Kh_nr holds Kh_bz standards through bzs. KhZbServiceImpl.khzb loads both
 * levels.
 */
package io.v.nutz.ghkh.model;

import java.util.List;

import lombok.Data;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;
import org.nutz.dao.entity.annotation.Many;

/**
 * @Description: 工会考核指标（一年一套），下分考核内容与评分标准
 */
@Table("kh_zb")
@Data
public class Kh_zb {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("考核名称")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String assessment;

    /**
     * Year stored as text, so year filters compare strings.
     */
    @Column
    @Comment("年度")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String annual;

    /**
     * One-to-many on Kh_nr.zb_id; a plain fetch leaves it unfilled.
     */
    @Many(field = "zb_id")
    private List<Kh_nr> nrs;
}
