/*
 * Persists an activity run by a union or a club in activity_tissue, with its project type, time
 * span, review state and link to its audit record. Sign-ups are ActivityTissuePerson rows that
 * point here through tissueId.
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
 * 工会、社团组织的活动，type 1 工会 2 社团
 */
@Table("activity_tissue")
@Data
public class ActivityTissue {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("活动名称")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String name;

    /**
     * type decides which of unionId and clubId applies: 1 points at a union and 2 at a club.
     */
    @Column
    @Comment("工会id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String unionId;

    @Column
    @Comment("社团id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String clubId;

    @Column
    @Comment("项目类型代码")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String projectTypeCode;

    @Column
    @Comment("1 工会 2 社团")
    @ColDefine(type = ColType.INT)
    private Integer type;

    /**
     * These codes are this table's own and are separate from the audit_state ids used by
     * ActivitySiteReserve.
     */
    @Column
    @Comment("1 待审 2 驳回 3 通过")
    @ColDefine(type = ColType.INT)
    private Integer state;

    @Column
    @Comment("开始时间")
    @ColDefine(type = ColType.DATETIME)
    private Date startTime;

    @Column
    @Comment("结束时间")
    @ColDefine(type = ColType.DATETIME)
    private Date endTime;

    @Column
    @Comment("审核记录id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String auditId;
}
