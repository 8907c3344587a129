/*
 * Maps one self-check entry per member within a self-check task, with a flag for whether the
 * member has finished. The key is a generated uuid.
 */
package io.v.nutz.member.model;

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
 * @Description: 会员信息自查任务：每个会员一行，会员核对并保存自己的信息后完成
 */
@Table("member_check_self_task")
@Data
public class MemberCheckSelfTask {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    /**
     * Several rows share one taskId, one for each member.
     */
    @Column
    @Comment("自查任务id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String taskId;

    @Column
    @Comment("会员id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String userId;

    /**
     * Boolean, so null is distinct from false.
     */
    @Column
    @Comment("是否完成")
    private Boolean isFinish;
}
