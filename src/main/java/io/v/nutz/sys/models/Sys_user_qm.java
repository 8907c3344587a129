/*
 * Maps table sys_user_qm, keyed by the user's id itself, so a user has at most one row and a
 * second insert with the same id clashes on the key.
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
 * The last signature (base64 image) a user signed with, one per user.
 */
@Table("sys_user_qm")
@Data
public class Sys_user_qm implements Serializable {

    @Column
    @Name
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String userid;

    /**
     * TEXT, because encoded images exceed any VARCHAR width used here.
     */
    @Column
    @Comment("签名")
    @ColDefine(type = ColType.TEXT)
    private String qm;
}
