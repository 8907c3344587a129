/*
 * Persists one school sports league activity in activity_school. It holds the plan, place and
 * organisers, a sign-up window and an activity window, funding, who may take part and how, and two
 * flags for the closed and draft states.
 */
package io.v.nutz.activity.models;

import java.util.Date;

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
 * 学校体育联赛活动
 */
@Table("activity_school")
@Data
public class ActivitySchool {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("计划id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String planId;

    @Column
    @Comment("活动名称")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String name;

    @Column
    @Comment("地点")
    @ColDefine(type = ColType.VARCHAR, width = 255)
    private String address;

    /**
     * The sign-up window runs from applyStartTime to applyEndTime, and the activity itself runs
     * from startTime to endTime.
     */
    @Column
    @Comment("报名开始")
    @ColDefine(type = ColType.DATETIME)
    private Date applyStartTime;

    @Column
    @Comment("报名结束")
    @ColDefine(type = ColType.DATETIME)
    private Date applyEndTime;

    @Column
    @Comment("活动开始")
    @ColDefine(type = ColType.DATETIME)
    private Date startTime;

    @Column
    @Comment("活动结束")
    @ColDefine(type = ColType.DATETIME)
    private Date endTime;

    @Column
    @Comment("主办单位")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String unitSponsor;

    @Column
    @Comment("协办单位")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String unitJointly;

    @Column
    @Comment("竞赛模式")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String gameStyle;

    @Column
    @Comment("经费")
    @ColDefine(type = ColType.FLOAT)
    private Double funding;

    /**
     * A JSON array stored as text, so its serialized form must fit within 100 characters.
     */
    @Column
    @Comment("报名方式（JSON 数组）")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String applyWay;

    @Column
    @Comment("人员类型")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String personType;

    @Column
    @Comment("活动级别代码")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String activityLevel;

    @Column
    @Comment("报名类型")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String applyType;

    @Column
    @Comment("参与范围")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String activityGroupId;

    /**
     * Primitive, so a newly built activity starts as not closed (false).
     */
    @Column
    @Comment("是否关闭")
    @ColDefine(type = ColType.BOOLEAN)
    private boolean close;

    /**
     * For this primitive field Lombok generates isSave() and setSave(), not isIsSave(). Code or
     * JSON that expects a property named isSave has to take that into account.
     */
    @Column
    @Comment("是否草稿")
    @ColDefine(type = ColType.BOOLEAN)
    private boolean isSave;
}
