/*
 * Maps one row of the_rapy_recuperation_enroll, a person's sign-up for a recuperation line.
 * TheRapyRecuperationEnrollServiceImpl fills the applicant fields from the login session and joins
 * the row to its line by takePartInLineId for listing.
 */
package io.v.nutz.therapyRecuperation.model;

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
 * 疗休养报名
 */
@Table("the_rapy_recuperation_enroll")
@Data
public class TheRapyRecuperationEnroll {

    /**
     * Filled by uuid() just before insert, so a new enroll carries no id until it is inserted.
     */
    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("疗休养类型")
    private Integer theRapyRecuperationType;

    /**
     * Joined to the line's id in the page queries; validSignUpInfo reads the year and quota
     * through it.
     */
    @Column
    @Comment("报名的线路id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String takePartInLineId;

    @Column
    @Comment("线路所属工会id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String takePartInUnionId;

    /**
     * Set from the session at sign-up; it keys the once-per-year check and limits deletion to the
     * owner's rows.
     */
    @Column
    @Comment("报名人登录名")
    @ColDefine(type = ColType.VARCHAR, width = 120)
    private String loginName;

    @Column
    @Comment("报名人姓名")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String userName;

    @Column
    @Comment("报名人所在工会id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String selfUnionId;

    @Column
    @Comment("报名人所在单位id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String selfUnitId;

    @Column
    @Comment("报名人所在工会")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String unionName;

    @Column
    @Comment("是否已参加")
    private Boolean isTakePartIn;

    /**
     * Compared with TheRapyRecuperationState.PASS (1) for approval.
     */
    @Column
    @Comment("审核状态")
    private Integer stateId;

    /**
     * Stamped at sign-up; the page queries sort on it newest first.
     */
    @Column
    @Comment("报名时间")
    private Date signUpTime;
}
