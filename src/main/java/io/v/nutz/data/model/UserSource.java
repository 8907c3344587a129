/*
 * Entity for the user_source table. It keeps all Sys_user columns and adds the time each row was
 * pulled in, with non-unique indexes on loginname, unitid and unionid for lookups.
 */
package io.v.nutz.data.model;

import io.v.nutz.sys.models.Sys_user;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Index;
import org.nutz.dao.entity.annotation.Table;
import org.nutz.dao.entity.annotation.TableIndexes;

/**
 * 用户源表
 *
 */
@Data
@Accessors(chain = true)
@EqualsAndHashCode(callSuper = true)
@Table("user_source")
@TableIndexes({
        // The indexes are not unique, so a repeated import can store several rows for the same
        // login name.
        @Index(name = "INDEX_USER_SOURCE_LOGINNAMAE", fields = "loginname", unique = false),
        @Index(name = "INDEX_USER_SOURCE_UNIT", fields = "unitid", unique = false),
        @Index(name = "INDEX_USER_SOURCE_UNION", fields = "unionid", unique = false)
})
public class UserSource extends Sys_user {

    /**
     * 导入时间
     */
    @Column
    @Comment("导入时间")
    private Date pullTime;

}
