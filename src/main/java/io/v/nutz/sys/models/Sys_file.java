/*
 * Maps one stored file per row: its record id, its name and its server path. Nothing stops many
 * rows from sharing one reid, so a record can own several files.
 */
package io.v.nutz.sys.models;

import java.io.Serializable;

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
 * A file on the FTP server (filepath) that belongs to a record (reid).
 */
@Table("sys_file")
@Data
public class Sys_file implements Serializable {

    @Column
    @Name
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("关联id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String reid;

    /**
     * The name and the path are separate columns, so the file's display name need not match the
     * name in its path.
     */
    @Column
    @Comment("文件名")
    @ColDefine(type = ColType.VARCHAR, width = 255)
    private String filename;

    @Column
    @Comment("文件路径")
    @ColDefine(type = ColType.VARCHAR, width = 255)
    private String filepath;
}
