/*
 * Maps one proposal audit record, keeping the reviewer's extra choices as JSON text. The key is a
 * generated uuid.
 */
package io.v.nutz.proposal.models;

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
 * @Description: 提案审核记录
 */
@Table("proposal_audit")
@Data
public class ProposalAudit {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    /**
     * TEXT so the JSON can be of any length; nothing here checks its shape.
     */
    @Column
    @Comment("审核时的其他选择（JSON）")
    @ColDefine(type = ColType.TEXT)
    private String other;
}
