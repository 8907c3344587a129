/*
 * Maps table sys_log through Nutz annotations, with accessors from Lombok's @Data. TEXT columns
 * hold the parts of unbounded length (message, parameters, result), and VARCHAR columns hold the
 * short labels, source, address and user fields.
 */
package io.v.nutz.sys.models;

import java.io.Serializable;

import lombok.Data;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

/**
 * One line of the system log: sign-ins and the actions marked @SLog.
 */
@Table("sys_log")
@Data
public class Sys_log implements Serializable {

    /**
     * Nutz evaluates uuid() before each insert to fill this 32-character key.
     */
    @Column
    @Name
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String type;

    @Column
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String tag;

    @Column
    @ColDefine(type = ColType.VARCHAR, width = 255)
    private String src;

    /**
     * TEXT, so a message has no width limit, unlike the VARCHAR columns.
     */
    @Column
    @ColDefine(type = ColType.TEXT)
    private String msg;

    @Column
    @ColDefine(type = ColType.VARCHAR, width = 255)
    private String ip;

    @Column
    @ColDefine(type = ColType.TEXT)
    private String param;

    @Column
    @ColDefine(type = ColType.TEXT)
    private String result;

    /**
     * Width 32 matches the uuid keys used by the other tables.
     */
    @Column
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String createdBy;

    /**
     * Held as a Long number, not a date column type.
     */
    @Column
    private Long createdAt;

    @Column
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String username;
}
