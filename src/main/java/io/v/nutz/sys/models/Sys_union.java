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
 * @Description: 工会（联合会）
 */
@Table("sys_union")
@Data
public class Sys_union implements Serializable {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("工会名称")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String unionname;

    @Column
    @Comment("工会编码")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String unioncode;
}
