/*
 * A Nutz Dao entity for welfare_list, with accessors generated by Lombok. Each row ties one user
 * to one welfare project and records whether the user has received it.
 */
package io.v.nutz.welfare.model;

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
 * @Description: 福利项目的领取名单
 */
@Table("welfare_list")
@Data
public class WelfareList {

    /**
     * The primary key, set by the uuid() expression before insert.
     */
    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    /**
     * Refers to WelfareProject.id by value only, with no link annotation.
     */
    @Column
    @Comment("项目id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String projectId;

    @Column
    @Comment("用户id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String userId;

    /**
     * A Boolean wrapper, so a row written without it holds null, which differs from false.
     */
    @Column
    @Comment("是否已领取")
    private Boolean isReceive;
}
