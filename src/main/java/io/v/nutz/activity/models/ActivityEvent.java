/*
 * Describes one competition event in activity_event: its code and name, the dictionary values it
 * falls under, whether it is for a team or an individual and for men or women, and a birth-date
 * window for entrants.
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
 * 比赛项目
 */
@Table("activity_event")
@Data
public class ActivityEvent {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("项目编号")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String projectCode;

    @Column
    @Comment("项目全称")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String allName;

    /**
     * This column and the next three hold 32-character values, the width of an
     * ActivityBasicSettings id, for group, sport category, sport and distance.
     */
    @Column
    @Comment("重点组别")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String competitionCategory;

    @Column
    @Comment("运动项目大类")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String exerciseType;

    @Column
    @Comment("运动项目")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String sports;

    @Column
    @Comment("赛事距离")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String distance;

    /**
     * Coded 1 team and 2 individual, while ActivityResults.isTeamPersonal and
     * ActivitySchoolApply.awardsMode use the reverse, 1 individual and 2 team.
     */
    @Column
    @Comment("1 团体项目 2 个人项目")
    @ColDefine(type = ColType.INT)
    private Integer projectType;

    @Column
    @Comment("1 男子组 2 女子组")
    @ColDefine(type = ColType.INT)
    private Integer isMenWomen;

    @Column
    @Comment("是否趣味项目")
    @ColDefine(type = ColType.BOOLEAN)
    private Boolean isInterest;

    @Column
    @Comment("是否启用")
    @ColDefine(type = ColType.BOOLEAN)
    private Boolean whetherEnable;

    /**
     * Birth dates are kept as text of up to 20 characters, so comparing them as strings gives the
     * right order only if every value uses one fixed format such as 2000-01-01.
     */
    @Column
    @Comment("出生日期起")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String startAgeDate;

    @Column
    @Comment("出生日期止")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String endAgeDate;

    @Column
    @Comment("备注")
    @ColDefine(type = ColType.VARCHAR, width = 255)
    private String note;
}
