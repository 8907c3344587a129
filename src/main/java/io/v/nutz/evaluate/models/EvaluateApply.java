/*
 * Maps the table evaluate_apply with Nutz Dao annotations and Lombok accessors. One row is one
 * application to an evaluation project. Each level of review is kept as a separate audit row whose
 * id is stored here.
 */
package io.v.nutz.evaluate.models;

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
 * @Description: 评优评先申请：单位（1500）、部门工会（1600）、院级党组织（1700）逐级审核，stateId 见 audit_state
 */
@Table("evaluate_apply")
@Data
public class EvaluateApply {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    /**
     * The id of an Evaluate row.
     */
    @Column
    @Comment("评优评先项目id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String evaluateId;

    @Column
    @Comment("荣誉类型id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String honorTypeId;

    @Column
    @Comment("申请人id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String userId;

    /**
     * The applicant's unit and union are copied onto the application, so later moves of the user
     * do not change it.
     */
    @Column
    @Comment("单位id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String unitId;

    @Column
    @Comment("部门工会id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String unionId;

    @Column
    @Comment("申请时间")
    private Date applyTime;

    /**
     * An integer code. The class description names 1500, 1600 and 1700 as the review levels.
     */
    @Column
    @Comment("审核状态")
    private Integer stateId;

    /**
     * Each of these three ids stays null until that level has reviewed.
     */
    @Column
    @Comment("单位审核id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String unitAuditId;

    @Column
    @Comment("部门工会审核id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String unionAuditId;

    @Column
    @Comment("院级党组织审核id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String partyAuditId;
}
