/*
 * Maps a staff member's entry of a work in a staff civility activity. It records the activity,
 * activity category, work category and description. Its attachments are Hd_wm_sbxx_fj rows whose
 * hdsbid equals this id.
 */
package io.v.nutz.hd.models;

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
 * 教职工文明活动作品申报
 */
@Table("hd_wm_sbxx")
@Data
public class Hd_wm_sbxx {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    /**
     * References Hd_wm_xx.hdid.
     */
    @Column
    @Comment("活动id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String hdid;

    @Column
    @Comment("申报人")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String hdsbrid;

    /**
     * Entry time stored as text of at most 20 characters.
     */
    @Column
    @Comment("申报时间")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String hdsbsj;

    @Column
    @Comment("作品主题")
    @ColDefine(type = ColType.VARCHAR, width = 200)
    private String hdsbzpzt;

    /**
     * TEXT column, so long descriptions are not cut at a VARCHAR width.
     */
    @Column
    @Comment("作品描述")
    @ColDefine(type = ColType.TEXT)
    private String hdsbzpms;

    /**
     * Holds the activity category key, Hd_wm_lb.lid.
     */
    @Column
    @Comment("活动类别id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String hdzplx;

    /**
     * Holds the work category key, Hd_wm_zplb.zid.
     */
    @Column
    @Comment("作品类别id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String hdzplx2;
}
