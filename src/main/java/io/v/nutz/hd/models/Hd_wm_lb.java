/*
 * Maps an activity category under one activity, ordered by llocation. Its zplbs list is not a
 * column and holds the work categories whose zlid equals lid.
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
 * 活动类别
 */
@Table("hd_wm_lb")
@Data
public class Hd_wm_lb {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String lid;

    /**
     * Activity key, Hd_wm_xx.hdid.
     */
    @Column
    @Comment("活动id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String lhdid;

    @Column
    @Comment("类别名称")
    @ColDefine(type = ColType.VARCHAR, width = 200)
    private String lname;

    /**
     * Sort key among the categories of one activity; boxed, so it may be null.
     */
    @Column
    @Comment("排序")
    private Integer llocation;

    /** 作品类别 */
    private List<Hd_wm_zplb> zplbs;
}
