/*
 * Maps the table blessing_user with Nutz Dao annotations; Lombok's @Data supplies the getters and
 * setters the Dao uses.
 */
package io.v.nutz.blessing.models;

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
 * @Description: 祝福发送记录，每次定时祝福发给一个用户记一条
 */
@Table("blessing_user")
@Data
public class BlessingUser {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("祝福id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String blessingId;

    @Column
    @Comment("接收用户id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String userId;

    /**
     * Stored as text, not as a date column, so its format is whatever the writer uses.
     */
    @Column
    @Comment("发送日期")
    @ColDefine(type = ColType.VARCHAR, width = 30)
    private String applyDate;
}
