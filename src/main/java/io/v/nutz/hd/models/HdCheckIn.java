/*
 * Maps a check-in activity keyed by hdid. HdCheckinContent and HdCheckinFile rows point back to it
 * through their own hdid fields. bgis is an in-memory list of background images and not a column.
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
 * 打卡活动
 */
@Table("hd_checkin")
@Data
public class HdCheckIn {

    /**
     * String key filled by uuid() before insert.
     */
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
     * Boxed Boolean, so null is possible besides true and false.
     */
    @Column
    @Comment("是否开启")
    private Boolean hdflag;

    @Column
    @Comment("创建人")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String hdcjr;

    /**
     * Creation time kept as text of at most 20 characters.
     */
    @Column
    @Comment("创建时间")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String hdcjsj;

    /** 背景图片 */
    private List<Hd_wm_bgi> bgis;
}
