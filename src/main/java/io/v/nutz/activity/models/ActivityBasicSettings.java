/*
 * Persists one dictionary item of the activity module in activity_basic_settings. Items form a
 * two-level tree through parentId, and other activity tables store these ids in 32-character
 * columns.
 */
package io.v.nutz.activity.models;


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
 * 活动基础设置：运动项目、重点组别、赛事距离、活动级别等字典项，parentId 指向其大类
 */
@Table("activity_basic_settings")
@Data
public class ActivityBasicSettings {

    /**
     * Filled by the uuid() expression before insert, so callers leave it empty.
     */
    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    /**
     * Holds the id of another row in this same table, the category this item belongs to.
     */
    @Column
    @Comment("上级id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String parentId;

    @Column
    @Comment("名称")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String name;

    @Column
    @Comment("代码")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String code;

    @Column
    @Comment("服装项目")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String clothing;
}
