/*
 * Maps table sys_unit, where each row is one node of a unit tree linked upward by parentId and
 * sideways to a union and a welfare unit by their ids. The child list is not mapped and only
 * carries sub-units in memory.
 */
package io.v.nutz.sys.models;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

/**
 * A unit (单位) of the tree below the school unit "0": parentId links the tree, unionid the union, welfareUnitId the welfare unit.
 */
@Table("sys_unit")
@Data
public class Sys_unit implements Serializable {

    @Column
    @Name
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String id;

    @Column
    @Comment("单位名称")
    @ColDefine(type = ColType.VARCHAR, width = 200)
    private String name;

    @Column
    @Comment("单位代码")
    @ColDefine(type = ColType.VARCHAR, width = 50)
    private String unitcode;

    @Column
    @Comment("上级单位")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String parentId;

    /**
     * Boxed Integer, so it may be null when no level is stored.
     */
    @Column
    @Comment("单位层级")
    private Integer unitlevel;

    @Column
    @Comment("排序")
    private Integer location;

    /**
     * Stored, not derived here from other rows' parentId, so it keeps whatever value was last
     * written.
     */
    @Column
    @Comment("有下级")
    private Boolean hasChildren;

    @Column
    @Comment("工会id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String unionid;

    @Column
    @Comment("福利单位id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String welfareUnitId;

    @Column
    @Comment("分工会id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String unioninfomgr_id;

    /**
     * Modification time kept as a 20-character string, not as a date column type.
     */
    @Column
    @Comment("修改时间")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String opAt;

    private List<Sys_unit> child;
}
