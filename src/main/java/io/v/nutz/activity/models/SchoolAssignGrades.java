/*
 * Stores the points given in a school league activity for one event and one unit, with a user
 * added when the score belongs to one person, and the ranking behind the points.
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
 * 学校体育联赛赋分
 */
@Table("school_assign_grades")
@Data
public class SchoolAssignGrades {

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
    @Comment("单位id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String unitId;

    /**
     * Left empty for a unit's score and set when the points go to one person.
     */
    @Column
    @Comment("人员id（个人赋分）")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String userId;

    @Column
    @Comment("名次")
    @ColDefine(type = ColType.INT)
    private Integer ranking;

    /**
     * A FLOAT column read as Double, so fractional points such as 2.5 are allowed.
     */
    @Column
    @Comment("得分")
    @ColDefine(type = ColType.FLOAT)
    private Double score;
}
