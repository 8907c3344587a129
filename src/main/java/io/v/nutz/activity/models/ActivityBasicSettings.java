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
 * @Description: 活动基础设置（项目）
 */
@Table("activity_basic_settings")
@Data
public class ActivityBasicSettings {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("项目编码")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String code;

    @Column
    @Comment("项目名称")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String name;

    @Column
    @Comment("服装")
    @ColDefine(type = ColType.VARCHAR, width = 255)
    private String clothing;
}
