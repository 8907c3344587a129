package io.v.nutz.sys.models;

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
 * @Description: 上传的文件：FTP 上的路径及所属记录
 */
@Table("sys_file")
@Data
public class Sys_file {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("所属记录id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String reid;

    @Column
    @Comment("文件名")
    @ColDefine(type = ColType.VARCHAR, width = 255)
    private String filename;

    @Column
    @Comment("FTP 路径")
    @ColDefine(type = ColType.VARCHAR, width = 255)
    private String filepath;
}
