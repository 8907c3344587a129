/*
 * Maps one union of the activity module to activity_basic_union. A row is either a copy of a
 * system union or one the activity module created itself, and source tells the two apart.
 */
package io.v.nutz.activity.models;


import lombok.Data;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;
import org.nutz.dao.interceptor.annotation.PrevInsert;

/**
 * 活动工会：系统工会的副本（SysActivityUnionListener）或活动模块自建（source=activity）
 * (the id is kept when given: copies keep the system row's id)
 */
@Table("activity_basic_union")
@Data
public class ActivityBasicUnion {

    /**
     * nullEffective makes the UU32 generator fire only when id is null, which is what lets a copy
     * keep the id it was given.
     */
    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @PrevInsert(uu32 = true, nullEffective = true)
    private String id;

    @Column
    @Comment("工会名称")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String unionname;

    @Column
    @Comment("工会代码")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String unioncode;

    @Column
    @Comment("来源")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String source;

    /**
     * Boxed, so an unset value stays null rather than false.
     */
    @Column("isEnable") // named as Sys_union's, whose properties the listener copies
    @Comment("是否启用")
    private Boolean enable;
}
