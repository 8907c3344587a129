/*
 * Maps a work category inside one activity category. zlid holds Hd_wm_lb.lid, and zlocation orders
 * the categories that share it.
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
 * 作品类别
 */
@Table("hd_wm_zplb")
@Data
public class Hd_wm_zplb {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String zid;

    /**
     * References Hd_wm_lb.lid.
     */
    @Column
    @Comment("活动类别id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String zlid;

    @Column
    @Comment("作品类别名称")
    @ColDefine(type = ColType.VARCHAR, width = 200)
    private String zname;

    /**
     * Boxed sort key, so it may be null.
     */
    @Column
    @Comment("排序")
    private Integer zlocation;
}
