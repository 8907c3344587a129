/*
 * Maps an activity of either kind and tells the two apart by hdtype. Categories through lhdid,
 * work entries and background images point back to hdid. lbs is not a column and carries the
 * activity's categories in memory.
 */
package io.v.nutz.hd.models;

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

/**
 * 活动信息：文明活动（hdtype 1）与子女活动（hdtype 2）
 */
@Table("hd_wm_xx")
@Data
public class Hd_wm_xx {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String hdid;

    @Column
    @Comment("活动名称")
    @ColDefine(type = ColType.VARCHAR, width = 200)
    private String hdname;

    /**
     * Boxed Integer; compare with equals or intValue, since == on boxed values compares references
     * outside the small-integer cache.
     */
    @Column
    @Comment("活动类型：1 教职工文明活动，2 子女活动")
    private Integer hdtype;

    /**
     * Boxed Boolean, so null is a third state besides open and closed.
     */
    @Column
    @Comment("是否开启")
    private Boolean hdflag;

    @Column
    @Comment("创建人")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String hdcjr;

    @Column
    @Comment("创建时间")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String hdcjsj;

    /**
     * Start and end times are text of at most 20 characters.
     */
    @Column
    @Comment("开始时间")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String hdkssj;

    @Column
    @Comment("结束时间")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String hdjssj;

    /** 活动类别 */
    private List<Hd_wm_lb> lbs;
}
