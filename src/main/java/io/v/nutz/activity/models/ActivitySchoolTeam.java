/*
 * Defines a team entered in one event of one activity. ActivitySchoolApply rows point to it
 * through teamId.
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
 * 活动项目的参赛队伍
 */
@Table("activity_school_team")
@Data
public class ActivitySchoolTeam {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("活动id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String activityId;

    @Column
    @Comment("项目id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String eventId;

    @Column
    @Comment("队名")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String name;

    /**
     * Sort position among teams. It is boxed, so it stays null when never set.
     */
    @Column
    @Comment("排序")
    @ColDefine(type = ColType.INT)
    private Integer location;
}
