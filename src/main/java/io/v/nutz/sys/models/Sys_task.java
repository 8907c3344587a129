/*
 * Maps table sys_task with Lombok accessors. Each row names a class to execute, a schedule rule, a
 * note, free-form data and a disabled flag.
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
 * A scheduled job: TaskPlatformService runs jobClass at cron with data (JSON); enabled rows are scheduled at start.
 */
@Table("sys_task")
@Data
public class Sys_task implements Serializable {

    /**
     * Nutz evaluates uuid() before each insert to fill this key.
     */
    @Column
    @Name
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("任务名")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String name;

    /**
     * A class name held as plain text of up to 255 characters, so nothing checks it when the row
     * is saved.
     */
    @Column
    @Comment("执行类")
    @ColDefine(type = ColType.VARCHAR, width = 255)
    private String jobClass;

    @Column
    @Comment("定时规则")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String cron;

    @Column
    @Comment("备注")
    @ColDefine(type = ColType.VARCHAR, width = 255)
    private String note;

    /**
     * TEXT, so the JSON payload has no width limit.
     */
    @Column
    @Comment("数据")
    @ColDefine(type = ColType.TEXT)
    private String data;

    /**
     * Boxed, so a row may hold null as well as true or false.
     */
    @Column
    @Comment("是否禁用")
    private Boolean disabled;
}
