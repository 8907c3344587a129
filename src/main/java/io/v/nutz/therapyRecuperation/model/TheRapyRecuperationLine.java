/*
 * Maps one row of the_rapy_recuperation_line, a recuperation route for one year with a quota.
 * Enrolls point at it by id, and the enroll checks read its year and peopleNumber.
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
 * 疗休养线路
 */
@Table("the_rapy_recuperation_line")
@Data
public class TheRapyRecuperationLine {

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
    @Comment("线路名称")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String lineName;

    /**
     * Two enrolls by one login on lines of the same year are refused by validSignUpInfo.
     */
    @Column
    @Comment("年度")
    private Integer year;

    /**
     * Holds a TheRapyRecuperationProvinceType label.
     */
    @Column
    @Comment("地域性质：省内/省外")
    @ColDefine(type = ColType.VARCHAR, width = 10)
    private String regionalNature;

    /**
     * Holds a TheRapyRecuperationLineCreateMode value.
     */
    @Column
    @Comment("创建方：1 学校，2 工会")
    private Integer createMode;

    /**
     * Holds a TheRapyRecuperationSignUpMode value.
     */
    @Column
    @Comment("报名组织方：1 学校，2 工会")
    private Integer signUpMode;

    /**
     * When null, validSignUpInfo applies no quota; with 30, a 31st enroll is refused.
     */
    @Column
    @Comment("名额")
    private Integer peopleNumber;

    @Column
    @Comment("可修改（取消）报名的截止时间")
    private Date changeEndTime;

    @Column
    @Comment("旅行社id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String travelAgencyId;
}
