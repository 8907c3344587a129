package io.v.nutz.sys.models;

import java.io.Serializable;

import lombok.Data;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

/**
 * A menu entry or button; its permission string is what @RequiresPermissions names.
 */
@Table("sys_menu")
@Data
public class Sys_menu implements Serializable {

    // users' menus are cached in Redis: a fixed version keeps them readable when fields are added
    private static final long serialVersionUID = 1L;

    @Column
    @Name
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String id;

    @Column
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String name;

    @Column
    @ColDefine(type = ColType.VARCHAR, width = 255)
    private String href;

    @Column
    @ColDefine(type = ColType.VARCHAR, width = 255)
    private String permission;

    @Column
    @ColDefine(type = ColType.VARCHAR, width = 50)
    private String icon;
}
