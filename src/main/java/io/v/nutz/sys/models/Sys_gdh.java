/*
 * Maps one session row with a generated id, a name, an open flag and a creation time kept as text.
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
 * A staff congress session (教代会).
 */
@Table("sys_gdh")
@Data
public class Sys_gdh implements Serializable {

    @Column
    @Name
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("名称")
    @ColDefine(type = ColType.VARCHAR, width = 200)
    private String name;

    /**
     * Nullable Boolean: a query for open = true skips false and null rows alike.
     */
    @Column
    @Comment("是否开启")
    private Boolean open;

    /**
     * Up to 20 characters of text, compared as strings.
     */
    @Column
    @Comment("创建时间")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String create_time;
}
