/*
 * Maps one row of table sys_gx, a uuid key and a school name of up to 200 characters, with
 * Lombok's @Data generating the accessors, equals and hashCode.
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
 * The school (高校) the system serves.
 */
@Table("sys_gx")
@Data
public class Sys_gx implements Serializable {

    /**
     * Before each insert Nutz evaluates uuid() to fill this 32-character key.
     */
    @Column
    @Name
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("高校名称")
    @ColDefine(type = ColType.VARCHAR, width = 200)
    private String gxname;
}
