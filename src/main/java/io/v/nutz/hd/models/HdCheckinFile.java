/*
 * Maps one uploaded image of a check-in. It is tied both to its activity and to the content entry
 * it belongs to.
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
 * 打卡图片
 */
@Table("hd_checkin_file")
@Data
public class HdCheckinFile {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    /**
     * Holds the activity key alongside contentId.
     */
    @Column
    @Comment("打卡活动id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String hdid;

    /**
     * References HdCheckinContent.id.
     */
    @Column
    @Comment("打卡内容id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String contentId;

    /**
     * Path of the stored file, at most 255 characters.
     */
    @Column
    @Comment("文件路径（FTP）")
    @ColDefine(type = ColType.VARCHAR, width = 255)
    private String url;
}
