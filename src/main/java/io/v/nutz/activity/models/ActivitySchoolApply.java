/*
 * Records one entry in a school league activity: who signed up for which event, in which team and
 * union, and with what status, role and award mode. ActivitySchoolApplyServiceImpl.doApplies
 * replaces all of one union's entries for an event in one go.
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
 * 学校体育联赛报名
 */
@Table("activity_school_apply")
@Data
public class ActivitySchoolApply {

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
     * Refers to an ActivitySchoolTeam id when the entry belongs to a team.
     */
    @Column
    @Comment("队伍id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String teamId;

    @Column
    @Comment("报名人id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String userId;

    @Comment("姓名")
    private String username;

    @Comment("工号")
    private String loginname;

    @Column
    @Comment("性别")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String sex;

    /**
     * Stored as text, like ActivityEvent's birth-date window, so the two can be compared only when
     * both use the same format.
     */
    @Column
    @Comment("出生日期")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String birthday;

    @Comment("电话")
    private String mobile;

    @Column
    @Comment("单位id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String unitId;

    @Comment("单位名称")
    private String unitname;

    /**
     * The system union id is kept beside the activity union id because activity unions are
     * separate rows. A copy shares the system id, but a union the activity module created has its
     * own.
     */
    @Column
    @Comment("系统工会id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String unionId;

    @Column
    @Comment("活动工会id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String activityUnionId;

    @Column
    @Comment("活动工会名称")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String activityUnionName;

    @Column
    @Comment("操作人")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String applyUser;

    @Column
    @Comment("报名日期")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String applyDate;

    @Column
    @Comment("0 待审 2 通过 3 退赛")
    @ColDefine(type = ColType.INT)
    private Integer status;

    @Column
    @Comment("1 运动员 3 领队等")
    @ColDefine(type = ColType.INT)
    private Integer identity;

    /**
     * Stored as the text "1" or "2". The value on the first entry passed to doApplies decides
     * which existing rows are cleared.
     */
    @Column
    @Comment("1 个人 2 团体")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String awardsMode;

    @Column
    @Comment("领队")
    @ColDefine(type = ColType.BOOLEAN)
    private Boolean unionLeader;

    @Column
    @Comment("教练")
    @ColDefine(type = ColType.BOOLEAN)
    private Boolean unionCoach;

    @Column
    @Comment("负责人")
    @ColDefine(type = ColType.BOOLEAN)
    private Boolean unionHead;

    @Column
    @Comment("工作人员")
    @ColDefine(type = ColType.BOOLEAN)
    private Boolean unionStaff;

    @Comment("年龄")
    private Integer age;
}
