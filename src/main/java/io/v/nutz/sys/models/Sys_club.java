/*
 * Maps one club row with a generated id, name, code, type, the id stored in fzr, a creation time
 * kept as text and an isjs flag; being Serializable, instances can go through Java serialization.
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
 * A club (社团): its leader (fzr), its members in sys_club_user.
 */
@Table("sys_club")
@Data
public class Sys_club implements Serializable {

    /**
     * Generated by uuid() before insert.
     */
    @Column
    @Name
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("社团名称")
    @ColDefine(type = ColType.VARCHAR, width = 200)
    private String name;

    @Column
    @Comment("社团编码")
    @ColDefine(type = ColType.VARCHAR, width = 50)
    private String code;

    @Column
    @Comment("社团类型")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String type;

    @Column
    @Comment("负责人id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String fzr;

    /**
     * Text of up to 20 characters; a "yyyy-MM-dd HH:mm:ss" value is 19 characters long and fits.
     */
    @Column
    @Comment("创建时间")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String create_time;

    /**
     * Nullable Boolean, so a club that was never marked holds null rather than false.
     */
    @Column
    @Comment("是否解散")
    private Boolean isjs;
}
