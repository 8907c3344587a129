/*
 * Maps one row of train_edu_video, a training video held in cloud VOD and referred to by fileId.
 * Before insert, the id comes from uuid(), and createdBy and createdAt come from the entity's own
 * uid() and now(). coverUrl has no column; it is filled from the VOD cover lookup when needed.
 */
package io.v.nutz.trainEducation.models;

import io.v.nutz.web.commons.utils.ShiroUtil;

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
 * 培训视频：视频存于云点播（fileId），属于一个专辑
 */
@Table("train_edu_video")
@Data
public class TrainEduVideo {

    /**
     * Filled by uuid() before insert.
     */
    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("专辑id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String albumId;

    @Column
    @Comment("标题")
    @ColDefine(type = ColType.VARCHAR, width = 200)
    private String title;

    /**
     * The VOD file id, used to delete the media or to look up its cover.
     */
    @Column
    @Comment("云点播文件id")
    @ColDefine(type = ColType.VARCHAR, width = 64)
    private String fileId;

    @Column
    @Comment("播放地址")
    @ColDefine(type = ColType.VARCHAR, width = 500)
    private String mediaUrl;

    /**
     * Bytes, the unit of TencentVideoService.getFileLength.
     */
    @Column
    @Comment("文件大小（字节）")
    private Long fileSize;

    /**
     * Whole seconds, the unit of TencentVideoService.getFileDuration.
     */
    @Column
    @Comment("时长（秒）")
    private Long fileDuration;

    /**
     * $me is this entity, so uid() below runs on it just before insert and stores the current
     * Shiro user id.
     */
    @Column
    @Comment("创建人")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("$me.uid()"))
    private String createdBy;

    /**
     * Epoch milliseconds from now() below.
     */
    @Column
    @Comment("创建时间（毫秒）")
    @Prev(els = @EL("$me.now()"))
    private Long createdAt;

    /** 封面地址，取自云点播 */
    private String coverUrl;

    public String uid() {
        return ShiroUtil.getUserId();
    }

    public Long now() {
        return System.currentTimeMillis();
    }
}
