/*
 * Maps one row of the honor table; its fields repeat the applicant data of HonorApply without the
 * audit columns. Every field is a column, and the key is generated on insert.
 */
package io.v.nutz.honor.models;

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
 * @Description: 荣誉信息库：学校审核通过的荣誉申报
 */
@Table("honor")
@Data
public class Honor {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("申请人id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String userId;

    @Column
    @Comment("姓名")
    @ColDefine(type = ColType.VARCHAR, width = 64)
    private String userName;

    @Column
    @Comment("性别")
    @ColDefine(type = ColType.VARCHAR, width = 8)
    private String userSex;

    @Column
    @Comment("职务")
    @ColDefine(type = ColType.VARCHAR, width = 64)
    private String post;

    @Column
    @Comment("职称")
    @ColDefine(type = ColType.VARCHAR, width = 64)
    private String title;

    /**
     * No ColDefine, so the column type follows the Java Date type.
     */
    @Column
    @Comment("出生日期")
    private Date birthday;

    @Column
    @Comment("在职状态")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String jobStatus;

    /**
     * The union is kept twice: this name as shown text and unionId as the link, so both need
     * updating together.
     */
    @Column
    @Comment("部门工会")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String unionName;

    @Column
    @Comment("单位")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String unitName;

    @Column
    @Comment("单位负责人")
    @ColDefine(type = ColType.VARCHAR, width = 64)
    private String unitLeader;

    /**
     * Integer rather than int, so an unknown head count stays null instead of 0.
     */
    @Column
    @Comment("单位人数")
    private Integer unitPeopleNum;

    @Column
    @Comment("单位女职工人数")
    private Integer unitFemalePeopleNum;

    /**
     * Holds an honor_basic_settings id, not the prize text; honorType and honorLevel below follow
     * the same rule.
     */
    @Column
    @Comment("奖项（honor_basic_settings）id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String prize;

    @Column
    @Comment("事迹")
    @ColDefine(type = ColType.TEXT)
    private String prizeDesc;

    @Column
    @Comment("荣誉类型（honor_basic_settings）id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String honorType;

    @Column
    @Comment("荣誉级别（honor_basic_settings）id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String honorLevel;

    /**
     * TEXT because the attachment list can outgrow a VARCHAR column.
     */
    @Column
    @Comment("附件")
    @ColDefine(type = ColType.TEXT)
    private String files;
    @Column
    @Comment("部门工会id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String unionId;

    /**
     * Link to the unit, paired with the unitName text above.
     */
    @Column
    @Comment("单位id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String unitId;
}
