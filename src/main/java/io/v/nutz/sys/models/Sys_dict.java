/*
 * Maps dictionary entries as a tree: each row names its parent by parentId and has a display name,
 * a code, a sort position and a disabled flag.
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
 * A dictionary entry: the children of an entry (parentId) are its options.
 */
@Table("sys_dict")
@Data
public class Sys_dict implements Serializable {

    @Column
    @Name
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("父级id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String parentId;

    @Column
    @Comment("名称")
    @ColDefine(type = ColType.VARCHAR, width = 200)
    private String name;

    @Column
    @Comment("编码")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String code;

    /**
     * Integer sort position, nullable unlike disabled.
     */
    @Column
    @Comment("排序")
    private Integer location;

    /**
     * Primitive boolean, so it is never null, and a row built without setting it is stored as not
     * disabled.
     */
    @Column
    @Comment("是否禁用")
    private boolean disabled;
}
