/*
 * Stores site bookings in activity_site_reserve. A request spanning several days is split into one
 * row per day, all sharing sqid, and each row has its own time range, audit state and audit trail.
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
 * 场所预约：同一申请（sqid）按天一行
 */
@Table("activity_site_reserve")
@Data
public class ActivitySiteReserve {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("申请id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String sqid;

    @Column
    @Comment("场所id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String site_id;

    /**
     * Day and times are strings of up to 20 characters. Comparing them as strings orders them
     * correctly only with one zero-padded format: 09:00 sorts before 10:30, but 9:00 would sort
     * after it.
     */
    @Column
    @Comment("预约日期")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String reserve_day;

    @Column
    @Comment("开始时间")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String start_time;

    @Column
    @Comment("结束时间")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String end_time;

    /**
     * Holds an audit_state.stateId. ActivityCommonServiceImpl treats a module's lowest stateId as
     * its start state.
     */
    @Column
    @Comment("审核状态（audit_state.stateId）")
    @ColDefine(type = ColType.INT)
    private Integer reserve_state;

    @Column
    @Comment("预约人id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String reserve_person_id;

    @Column
    @Comment("预约人")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String reserve_person;

    @Column
    @Comment("场所管理员id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String site_manager_id;

    /**
     * A JSON audit trail stored as TEXT, so it is not limited to a VARCHAR width.
     */
    @Column
    @Comment("审核记录（JSON）")
    @ColDefine(type = ColType.TEXT)
    private String auditList;
}
