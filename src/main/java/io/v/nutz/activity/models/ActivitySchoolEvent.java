/*
 * Links an activity_school row to an activity_event row, one row for each event offered in that
 * activity, with how awards are counted and how entrants are combined.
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
 * 活动所设项目
 */
@Table("activity_school_event")
@Data
public class ActivitySchoolEvent {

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

    /**
     * Uses the same text codes as ActivitySchoolApply.awardsMode, "1" individual and "2" team,
     * stored as VARCHAR rather than INT.
     */
    @Column
    @Comment("1 个人 2 团体")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String awardsMode;

    @Column
    @Comment("组合方式")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String combinationMethod;
}
