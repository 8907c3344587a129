/*
 * A Nutz Dao entity for welfare_user_selection, with Lombok accessors. Each row records which
 * option one user chose for one question of a project, when they chose it, and whether they
 * received it.
 */
package io.v.nutz.welfare.model;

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
 * @Description: 用户的福利选择
 */
@Table("welfare_user_selection")
@Data
public class WelfareUserSelection {

    /**
     * The primary key, filled by the uuid() expression before insert.
     */
    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    /**
     * Holds the project id, but under the name welfareId, where the other welfare tables use
     * projectId.
     */
    @Column
    @Comment("项目id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String welfareId;

    @Column
    @Comment("题目id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String subjectId;

    /**
     * Refers to WelfareProjectSubjectOption.id by value only.
     */
    @Column
    @Comment("选项id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String selectOptionId;

    @Column
    @Comment("选择人id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String selectUserId;

    @Column
    @Comment("选择时间")
    private Date selectTime;

    /**
     * A primitive boolean, so it is false unless set and never null.
     */
    @Column
    @Comment("是否领取")
    private boolean receive;
}
