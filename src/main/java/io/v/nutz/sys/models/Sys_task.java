package io.v.nutz.sys.models;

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
 * @Description: 定时任务：任务平台（Quartz）按 cron 运行 jobClass
 */
@Table("sys_task")
@Data
public class Sys_task {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("任务名")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String name;

    @Column
    @Comment("说明")
    @ColDefine(type = ColType.VARCHAR, width = 255)
    private String note;

    @Column
    @Comment("任务类")
    @ColDefine(type = ColType.VARCHAR, width = 255)
    private String jobClass;

    @Column
    @Comment("cron表达式")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String cron;

    @Column
    @Comment("任务数据(JSON)")
    @ColDefine(type = ColType.TEXT)
    private String data;

    @Column
    @Comment("是否禁用")
    private Boolean disabled;
}
