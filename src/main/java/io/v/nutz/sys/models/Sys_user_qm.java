package io.v.nutz.sys.models;

import lombok.Data;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

/**
 * A user's saved signature (a data URL of the image), one per user, reused on the next application.
 */
@Table("sys_user_qm")
@Data
public class Sys_user_qm {

    @Column
    @Name
    @Comment("用户id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String userid;

    @Column
    @Comment("签名")
    @ColDefine(type = ColType.TEXT)
    private String qm;
}
