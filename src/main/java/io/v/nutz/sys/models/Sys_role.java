package io.v.nutz.sys.models;

import java.io.Serializable;
import lombok.Data;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

/**
 * A role: its code is what role checks name; its menus (through sys_role_menu) give the permissions.
 */
@Table("sys_role")
@Data
public class Sys_role implements Serializable {

    @Column
    @Name
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String id;

    @Column
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String name;

    @Column
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String code;

    @Column
    private Boolean disabled;
}
