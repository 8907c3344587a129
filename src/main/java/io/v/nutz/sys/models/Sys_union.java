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
 * A department union (工会): its units point at it by unionid; its leaders are sys_user_role rows.
 */
@Table("sys_union")
@Data
public class Sys_union implements Serializable {

    @Column
    @Name
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("工会名称")
    @ColDefine(type = ColType.VARCHAR, width = 200)
    private String unionname;

    @Column
    @Comment("工会编码")
    @ColDefine(type = ColType.VARCHAR, width = 50)
    private String unioncode;

    @Column
    @Comment("联系电话")
    @ColDefine(type = ColType.VARCHAR, width = 50)
    private String telephone;

    @Column("isEnable") // the column the activity SQL reads (un.isEnable)
    @Comment("是否启用")
    private Boolean enable;
}
