/*
 * Maps one row of train_sign_up_course, a course in a training sign-up activity. It has a
 * capacity, a number of reserved places, place, teacher, campus and sort order. Its courseType
 * points at a TrainSignUpType, which sets the family rules and the mobile fields for signing up.
 */
package io.v.nutz.trainSignUp.models;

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
 * 培训报名活动的课程
 */
@Table("train_sign_up_course")
@Data
public class TrainSignUpCourse {

    /**
     * Filled by uuid() before insert.
     */
    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    /**
     * The activity this course belongs to; TrainSignUpUser.activityId uses the same value.
     */
    @Column
    @Comment("活动id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String activityId;

    @Column
    @Comment("课程名称")
    @ColDefine(type = ColType.VARCHAR, width = 200)
    private String courseName;

    /**
     * Despite its name, it holds a TrainSignUpType id, not a code.
     */
    @Column
    @Comment("报名类型id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String courseType;

    /**
     * Total capacity of the course.
     */
    @Column
    @Comment("人数上限")
    private Integer coursePeopleNumber;

    /**
     * Places held back, kept apart from coursePeopleNumber.
     */
    @Column
    @Comment("预留名额")
    private Integer courseReservedNumber;

    @Column
    @Comment("上课地点")
    @ColDefine(type = ColType.VARCHAR, width = 200)
    private String courseLocation;

    @Column
    @Comment("授课教师")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String courseInstructor;

    /**
     * An integer code.
     */
    @Column
    @Comment("预约方式")
    private Integer reserveMode;

    @Column
    @Comment("是否移动端签到")
    private Boolean isMobileSign;

    @Column
    @Comment("校区")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String campus;

    /**
     * Sort key among the activity's courses.
     */
    @Column
    @Comment("排序")
    private Integer orderNum;
}
