/*
 * Maps the blessing table, which holds one row per scheduled blessing. Each row stores the target
 * group id, mode, send state, content and a cron expression as strings, and the send channels as a
 * list kept in a MySQL JSON column; Lombok @Data generates the accessors.
 */
package io.v.nutz.blessing.models;

import java.util.List;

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
 * @Description: 自定义祝福列表
 */

@Table
@Data
public class Blessing {

    /**
     * The key is filled from the uuid() expression before insert, so callers add a blessing
     * without supplying an id.
     */
    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("祝福名称")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String blessingName;

    /**
     * Joined to activity_user_scope.groupId to fetch the group name when listing blessings.
     */
    @Column
    @Comment("发送范围")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String activityGroupId;

    @Column
    @Comment("祝福模式")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String blessingMode;

    /**
     * Kept as text; the controller schedules a task only for "1".
     */
    @Column
    @Comment("是否发送,0未开启，1 进行中，2，已完成")
    @ColDefine(type = ColType.VARCHAR, width = 2)
    private String isSend;

    @Column
    @Comment("发送方式")
    @ColDefine(type = ColType.MYSQL_JSON)
    private List<String> sendTypes;

    @Column
    @Comment("祝福内容")
    @ColDefine(type = ColType.TEXT)
    private String blessingContent;

    /**
     * Read by Quartz CronExpression to compute upcoming send times.
     */
    @Column
    @Comment("cron表达式")
    @ColDefine(type = ColType.TEXT)
    private String blessingCron;

    @Column
    @Comment("创建时间")
    @ColDefine(type = ColType.VARCHAR, width = 30)
    private String applyDate;

}
