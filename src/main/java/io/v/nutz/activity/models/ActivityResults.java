/*
 * Records one result in activity_results: the place and points of a user and union in one event of
 * one activity, with the number of people it covers.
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
 * 追记成绩
 */
@Table("activity_results")
@Data
public class ActivityResults {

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
    @Comment("人员id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String userId;

    @Column
    @Comment("工会id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String unionId;

    @Column
    @Comment("名次")
    @ColDefine(type = ColType.INT)
    private Integer ranking;

    /**
     * Points earned for the ranking. The column is FLOAT, so fractional values are allowed.
     */
    @Column
    @Comment("积分")
    @ColDefine(type = ColType.FLOAT)
    private Double integral;

    @Column
    @Comment("人数")
    @ColDefine(type = ColType.INT)
    private Integer numberOfPeople;

    /**
     * Coded 1 individual and 2 team, the reverse of ActivityEvent.projectType.
     */
    @Column
    @Comment("1 个人 2 团体")
    @ColDefine(type = ColType.INT)
    private Integer isTeamPersonal;
}
