/*
 * Maps the table clothing_register with Nutz Dao annotations, with Lombok's @Data for accessors. A
 * row links a project, the person who registers and the person registered for.
 */
package io.v.nutz.clothing.models;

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
 * @Description: 服装登记：登记人在某个项目下为被代购人登记一次
 */
@Table("clothing_register")
@Data
public class ClothingRegister {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("项目code")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String projectId;

    @Column
    @Comment("登记人id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String userId;

    @Column
    @Comment("被代购人id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String buyUserId;

    /**
     * Kept as text (up to 30 characters), so it sorts and compares as a string.
     */
    @Column
    @Comment("登记时间")
    @ColDefine(type = ColType.VARCHAR, width = 30)
    private String ctime;
}
