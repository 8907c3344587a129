/*
 * Joins a person to an ActivityTissue activity in activity_tissue_person, one row per signed-up
 * user, holding only the two ids.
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
 * 活动报名人员
 */
@Table("activity_tissue_person")
@Data
public class ActivityTissuePerson {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    /**
     * Refers to an ActivityTissue id. The pair (tissueId, userId) is not declared unique.
     */
    @Column
    @Comment("活动id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String tissueId;

    @Column
    @Comment("人员id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String userId;
}
