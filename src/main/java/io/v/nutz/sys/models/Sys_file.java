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
 * 上传到 FTP 的文件，reid 为所属业务数据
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
    @Comment("业务id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String reid;

    @Column
    @Comment("FTP 路径")
    @ColDefine(type = ColType.VARCHAR, width = 255)
    private String filepath;
}
