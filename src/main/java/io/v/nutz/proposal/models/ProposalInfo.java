/*
 * Maps one proposal row: who raised it and when, its meeting, delegation and type, how it was
 * submitted, its state code, and the filing and case-check outcome, with every reference held as a
 * 32-character string id.
 */
package io.v.nutz.proposal.models;

import java.util.Date;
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

/**
 * @Description: 提案信息
 */
@Table("proposal_info")
@Data
public class ProposalInfo {

    /**
     * Generated by uuid() before insert.
     */
    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("提案名称")
    @ColDefine(type = ColType.VARCHAR, width = 255)
    private String proposalName;

    @Column
    @Comment("提案人")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String createUser;

    @Column
    @Comment("提出时间")
    private Date createTime;

    /**
     * ProposalProcessServiceImpl steps through state codes by numeric order, so a code's value
     * sets its place in the sequence.
     */
    @Column
    @Comment("状态，见 ProposalState")
    private Integer stateCode;

    @Column
    @Comment("教代会（会议）id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String teacherMeetingId;

    @Column
    @Comment("代表团id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String delegationId;

    @Column
    @Comment("提案类型id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String typeId;

    @Column
    @Comment("提交方式（字典编码）")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String mannerCode;

    @Column
    @Comment("立案结果：determine、opinion、notGive")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String resultCode;

    @Column
    @Comment("立案级别（字典编码）")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String determineTypeCode;

    /**
     * Boolean wrappers: null, false and true are three distinct stored values, and a query for
     * false does not match null rows.
     */
    @Column
    @Comment("办案核查：需再次答复")
    private Boolean caseCheckNeedSecondReply;

    @Column
    @Comment("办案核查：需再次审核")
    private Boolean caseCheckNeedSecondAudit;

    /**
     * The whole list is stored in one MySQL JSON column, so it is read and written as a unit
     * rather than row by row.
     */
    @Column
    @Comment("办案核查审核记录id")
    @ColDefine(type = ColType.MYSQL_JSON)
    private List<String> caseCheckAuditId;
}
