package io.v.nutz.sys.models;

import java.io.Serializable;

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
 * 单位（组织机构），unionid 为所属工会
 */
@Table("sys_unit")
@Data
public class Sys_unit implements Serializable {

    @Column
    @Name
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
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
    @Comment("工会id")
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

    @Column
    @Comment("福利单位id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String welfareUnitId;
}
