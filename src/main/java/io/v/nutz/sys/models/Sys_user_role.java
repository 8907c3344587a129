/*
 * Maps the link table sys_user_role. Each row joins a user id to a role id and may also carry the
 * scope ids it applies to.
 */
package io.v.nutz.sys.models;

import java.io.Serializable;

import lombok.Data;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Table;

/**
 * A role held by a user, with the union or unit it is held for.
 */
@Table("sys_user_role")
@Data
public class Sys_user_role implements Serializable {

    @Column
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String userId;

    @Column
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String roleId;

    @Column
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String unionid;

    @Column
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String unitId;

    @Column
    @Comment("社团id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String stid;

    @Column
    @Comment("代表团id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String dbtid;

    @Column
    @Comment("承办单位id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String cbdwid;

    @Column
    @Comment("教代会id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String jdhid;

    /**
     * Lombok generates setUnitId for the unitId field, and this lower-case variant sets the same
     * field, so code that uses the name unitid reaches it too.
     */
    public void setUnitid(String unitid) {
        this.unitId = unitid;
    }
}
