/*
 * Maps table sys_signature, which has a uuid key and one TEXT column for the image data.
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
 * A handwritten signature (base64 image) given with an application.
 */
@Table("sys_signature")
@Data
public class Sys_signature implements Serializable {

    /**
     * Nutz fills this key by evaluating uuid() before insert, so callers need not set it.
     */
    @Column
    @Name
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("签名")
    @ColDefine(type = ColType.TEXT)
    private String data;

    /**
     * Declaring the data constructor removes Java's default one, so this restores a no-argument
     * form for code that instantiates the entity reflectively.
     */
    public Sys_signature() {
    }

    public Sys_signature(String data) {
        this.data = data;
    }
}
