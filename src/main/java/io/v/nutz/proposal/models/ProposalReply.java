/*
 * Records one reply by an undertaking unit to a proposal, numbered per reply round and per leader
 * check, with the leader's audit result. ProposalHandlingProgressServiceImpl reads these rows by
 * proposalId and joins replyUnitId to proposal_undertake for the unit name.
 */
package io.v.nutz.proposal.models;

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
 * @Description: 承办单位对提案的答复
 */
@Table("proposal_reply")
@Data
public class ProposalReply {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("提案id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String proposalId;

    @Column
    @Comment("答复单位（proposal_undertake）id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String replyUnitId;

    /**
     * getReplyInfo orders by this column and then replyNumber, so rows (2,1), (1,2), (1,1) come
     * back as (1,1), (1,2), (2,1).
     */
    @Column
    @Comment("1 主办，2 协办")
    private Integer undertakeType;

    @Column
    @Comment("第几次答复")
    private Integer replyNumber;

    @Column
    @Comment("第几次领导审核")
    private Integer leaderCheckNumber;

    /**
     * Nullable flags; a row that never had them set holds null rather than false.
     */
    @Column
    @Comment("是否已答复")
    private Boolean isReply;

    @Column
    @Comment("领导是否已审核")
    private Boolean isLeaderAudit;

    @Column
    @Comment("审核领导id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String leaderId;

    @Column
    @Comment("领导审核时间")
    private Date leaderCheckTime;

    @Column
    @Comment("领导审核意见")
    @ColDefine(type = ColType.TEXT)
    private String leaderCheckOpinion;
}
