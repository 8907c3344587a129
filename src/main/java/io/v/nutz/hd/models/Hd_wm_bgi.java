/*
 * Maps one background image of an activity. ihdid holds the activity key, and HdCheckIn.bgis can
 * carry these rows in memory.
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
 * 活动背景图片
 */
@Table("hd_wm_bgi")
@Data
public class Hd_wm_bgi {

    /**
     * The key is named iid and is filled by uuid() before insert.
     */
    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String iid;

    @Column
    @Comment("活动id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String ihdid;

    /**
     * Storage path of the image, at most 255 characters.
     */
    @Column
    @Comment("图片路径（FTP）")
    @ColDefine(type = ColType.VARCHAR, width = 255)
    private String iurl;
}
