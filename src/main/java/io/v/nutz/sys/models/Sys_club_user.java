/*
 * Maps one user's membership in one club: clubid and userid tie the pair, with a join time as
 * text, a state number, a payment flag and the audit trail.
 */
package io.v.nutz.sys.models;

import java.io.Serializable;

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
 * A club membership: status 1 applied, 3 passed by the club, 5 joined (2, 4 refused); sf is the member's post (2 ordinary member).
 */
@Table("sys_club_user")
@Data
public class Sys_club_user implements Serializable {

    @Column
    @Name
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    /**
     * Same 32-character width as Sys_club's id.
     */
    @Column
    @Comment("社团id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String clubid;

    @Column
    @Comment("用户id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String userid;

    @Column
    @Comment("加入时间")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String join_time;

    @Column
    @Comment("身份")
    private Integer sf;

    /**
     * Integer, so null is a distinct stored value besides the numbered states.
     */
    @Column
    @Comment("状态")
    private Integer status;

    @Column
    @Comment("是否缴费")
    private Boolean isjf;

    /**
     * Each audit entry is a free-form map, and the whole list lives in one MySQL JSON column, so
     * adding an entry rewrites the list.
     */
    @Column
    @Comment("审核记录")
    @ColDefine(type = ColType.MYSQL_JSON)
    private List<NutMap> auditList;
}
