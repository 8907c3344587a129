/*
 * Maps one attachment of a child work entry. hdsbid links it to Hd_ca_sbxx.id, so one entry can
 * have any number of attachments.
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
 * 子女活动作品附件
 */
@Table("hd_ca_sbxx_fj")
@Data
public class Hd_ca_sbxx_fj {

    /**
     * The key is named fjid and is filled by uuid() before insert.
     */
    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String fjid;

    @Column
    @Comment("申报id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String hdsbid;

    /**
     * Display name of the file, kept apart from its storage path.
     */
    @Column
    @Comment("附件名称")
    @ColDefine(type = ColType.VARCHAR, width = 255)
    private String fjname;

    /**
     * Storage path of the file, at most 255 characters.
     */
    @Column
    @Comment("附件路径（FTP）")
    @ColDefine(type = ColType.VARCHAR, width = 255)
    private String fjurl;
}
