package io.v.nutz.activity.models;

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
 * 活动单位：系统单位的副本（SysActivityUnitListener），unionid 为所属活动工会
 * (the id is kept when given: copies keep the system row's id)
 */
@Table("activity_basic_unit")
@Data
public class ActivityBasicUnit {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @PrevInsert(uu32 = true, nullEffective = true)
    private String id;

    @Column
    @Comment("上级id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String parentId;

    @Column
    @Comment("单位名称")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String name;

    @Column
    @Comment("单位代码")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String unitcode;

    @Column
    @Comment("单位级别")
    @ColDefine(type = ColType.INT)
    private Integer unitlevel;

    @Column
    @Comment("活动工会id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String unionid;

    @Column
    @Comment("是否有下级")
    @ColDefine(type = ColType.BOOLEAN)
    private boolean hasChildren;

    @Column
    @Comment("排序")
    @ColDefine(type = ColType.INT)
    private Integer location;

    @Comment("下级单位")
    private List<ActivityBasicUnit> child;
}
