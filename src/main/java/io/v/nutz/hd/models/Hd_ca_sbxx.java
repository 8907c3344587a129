/*
 * Maps a staff member's entry of a child's work in a child activity. It records the activity, the
 * activity category, the work category, the declaring staff member and the child's details. Its
 * attachments are Hd_ca_sbxx_fj rows whose hdsbid equals this id.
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
 * 子女活动作品申报
 */
@Table("hd_ca_sbxx")
@Data
public class Hd_ca_sbxx {

    /**
     * String key filled by uuid() before insert; Hd_ca_sbxx_fj.hdsbid refers to it.
     */
    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    /**
     * References the activity key Hd_wm_xx.hdid.
     */
    @Column
    @Comment("活动id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String hdid;

    /**
     * Holds an activity category key, Hd_wm_lb.lid.
     */
    @Column
    @Comment("活动类别id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String hdlb;

    /**
     * Holds a work category key, Hd_wm_zplb.zid.
     */
    @Column
    @Comment("作品类别id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String zplb;

    /**
     * Declaring staff member's id, at most 32 characters.
     */
    @Column
    @Comment("申报人（教职工）")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String sbr;

    @Column
    @Comment("申报时间")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String sbsj;

    @Column
    @Comment("作品主题")
    @ColDefine(type = ColType.VARCHAR, width = 200)
    private String zpzt;

    @Column
    @Comment("子女姓名")
    @ColDefine(type = ColType.VARCHAR, width = 50)
    private String znxm;

    /**
     * Age kept as text of at most 10 characters, not as a number.
     */
    @Column
    @Comment("子女年龄")
    @ColDefine(type = ColType.VARCHAR, width = 10)
    private String znnl;

    @Column
    @Comment("与教职工关系")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String zngx;

    /**
     * Text of at most 20 characters, so leading zeros and symbols are kept.
     */
    @Column
    @Comment("手机号")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String mobile;
}
