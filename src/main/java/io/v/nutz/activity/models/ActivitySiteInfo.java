/*
 * Stores one bookable site in activity_site_info. Its typeId leads to the activity_type row whose
 * moduleName ActivityCommonServiceImpl reads to choose the audit flow.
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
 * 场所
 */
@Table("activity_site_info")
@Data
public class ActivitySiteInfo {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("场所名称")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String name;

    /**
     * Joined as activity_type.id = typeId, so it must hold an existing activity_type id for that
     * lookup to return a module name.
     */
    @Column
    @Comment("类型（activity_type）")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String typeId;

    @Column
    @Comment("联系人")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String contact_person;

    @Column
    @Comment("是否开放")
    @ColDefine(type = ColType.BOOLEAN)
    private boolean state;
}
