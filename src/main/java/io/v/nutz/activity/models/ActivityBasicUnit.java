/*
 * Holds one unit of the activity module's unit tree in activity_basic_unit. parentId links the
 * units, unitlevel and location give depth and sort order, and unionid ties a unit to a union.
 */
package io.v.nutz.activity.models;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;
import org.nutz.dao.interceptor.annotation.PrevInsert;

/**
 * The activity module's copy of a sys_unit row (kept by SysActivityUnitListener).
 */
@Table("activity_basic_unit")
@Data
public class ActivityBasicUnit implements Serializable {

    @Column
    @Name
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @PrevInsert(uu32 = true, nullEffective = true) // a unit added on the activity page; copies keep the system unit's id
    private String id;

    @Column
    @Comment("单位名称")
    @ColDefine(type = ColType.VARCHAR, width = 200)
    private String name;

    @Column
    @Comment("单位代码")
    @ColDefine(type = ColType.VARCHAR, width = 50)
    private String unitcode;

    /**
     * Holds an id in this same table, so following parentId walks up the tree.
     */
    @Column
    @Comment("上级单位")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String parentId;

    @Column
    @Comment("单位层级")
    private Integer unitlevel;

    @Column
    @Comment("排序")
    private Integer location;

    /**
     * Stored rather than computed from parentId, so it has to be updated whenever child rows are
     * added or removed.
     */
    @Column
    @Comment("有下级")
    private Boolean hasChildren;

    @Column
    @Comment("工会id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String unionid;

    private List<ActivityBasicUnit> child;
}
