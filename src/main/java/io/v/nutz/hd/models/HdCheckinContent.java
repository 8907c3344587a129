/*
 * Maps one user's check-in entry for an activity: who, when, free text, and whether others may see
 * it. Its images are HdCheckinFile rows whose contentId equals this id.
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
 * 打卡内容
 */
@Table("hd_checkin_content")
@Data
public class HdCheckinContent {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    /**
     * References HdCheckIn.hdid.
     */
    @Column
    @Comment("打卡活动id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String hdid;

    @Column
    @Comment("打卡人")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String userid;

    /**
     * Check-in time stored as text of at most 20 characters.
     */
    @Column
    @Comment("打卡时间")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String time;

    /**
     * TEXT column, so the entry is not capped at a VARCHAR width.
     */
    @Column
    @Comment("打卡内容")
    @ColDefine(type = ColType.TEXT)
    private String content;

    /**
     * Boxed, so null is a third state besides open and not open.
     */
    @Column
    @Comment("是否公开")
    private Boolean isOpen;
}
