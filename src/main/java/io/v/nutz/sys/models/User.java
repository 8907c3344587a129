package io.v.nutz.sys.models;

import java.io.Serializable;

import lombok.Data;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Name;

/**
 * A row of the view `user` (db/init.sql): a sys_user with its unit's and union's names. No @Table, so
 * no table is made for it; Nutz reads it from the table named after the class.
 */
@Data
public class User implements Serializable {

    @Column
    @Name
    private String id;

    @Column
    private String loginname;

    @Column
    private String username;

    @Column
    private String unitid;

    @Column
    private String unionid;

    @Column
    private String unitname;

    @Column
    private String unionname;
}
