/*
 * Entity for the user_history table. It keeps all Sys_user columns plus its own id, the time of
 * the change and an integer change type. Indexes on loginname, unitid and unionid support lookups
 * of history rows by those columns.
 */
package io.v.nutz.data.model;

import io.v.nutz.sys.models.Sys_user;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Index;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;
import org.nutz.dao.entity.annotation.TableIndexes;
import org.nutz.dao.interceptor.annotation.PrevInsert;

/**
 * 用户历史表
 *
 */
@Data
@Accessors(chain = true)
@EqualsAndHashCode(callSuper = true)
@Table("user_history")
@TableIndexes({
        // The indexes are non-unique, so one user can have many history rows with the same login
        // name, unit or union id.
        @Index(name = "INDEX_HISTORY_USER_LOGINNAMAE", fields = "loginname", unique = false),
        @Index(name = "INDEX_HISTORY_USER_UNIT", fields = "unitid", unique = false),
        @Index(name = "INDEX_HISTORY_USER_UNION", fields = "unionid", unique = false)
})
public class UserHistory extends Sys_user {

    /**
     * 唯一标识
     */
    @Name
    @Column
    @Comment("ID")
    @PrevInsert(uu32 = true)
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String id;


    /**
     * 更新时间
     */
    @Column
    @Comment("更新时间")
    private Date changeTime;

    /**
     * 变更类型
     */
    @Column
    @Comment("变更类型")
    private int changeType;
}
