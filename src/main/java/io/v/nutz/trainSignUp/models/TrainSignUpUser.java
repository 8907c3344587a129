/*
 * Maps one row of train_sign_up_user, one person's sign-up to a course within an activity, with a
 * time and a state code. The answers to the type's mobile fields are kept together in a JSON
 * column.
 */
package io.v.nutz.trainSignUp.models;

import java.util.Date;
import java.util.List;

import lombok.Data;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;
import org.nutz.lang.util.NutMap;

/**
 * 培训报名：某人报名某活动的某课程，附移动端报名项的填写值
 */
@Table("train_sign_up_user")
@Data
public class TrainSignUpUser {

    /**
     * Filled by uuid() before insert.
     */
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

    /**
     * A TrainSignUpCourse id.
     */
    @Column
    @Comment("课程id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String courseId;

    @Column
    @Comment("报名人id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String userId;

    @Column
    @Comment("报名时间")
    private Date signUpTime;

    /**
     * An integer code.
     */
    @Column
    @Comment("报名状态")
    private Integer state;

    /**
     * Stored as one MySQL JSON value; each map pairs a TrainMobileSignColumn.columnCode with the
     * answer given.
     */
    @Column
    @Comment("移动端报名项的值：columnCode、columnValue")
    @ColDefine(type = ColType.MYSQL_JSON)
    private List<NutMap> mobileColumnsValue;
}
