/*
 * Maps the school union's mark on one scoring standard for one department union. zb_id, bz_id and
 * flatid identify the row together, as in Kh_zp.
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
 * @Description: 校工会审核评分（每条评分标准一行）
 */
@Table("kh_xghsh")
@Data
public class Kh_xghsh {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("考核指标id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String zb_id;

    /**
     * References Kh_bz.id; a Kh_bz can carry this row in its sh slot.
     */
    @Column
    @Comment("评分标准id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String bz_id;

    /**
     * Department union id, the role that Kh_record gives to union_id.
     */
    @Column
    @Comment("部门工会id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String flatid;

    /**
     * Boxed, so null means no mark has been stored yet.
     */
    @Column
    @Comment("校工会评分")
    private Integer schools;
}
