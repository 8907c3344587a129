/*
 * Maps proposal types, each a generated id with a code and a name; ProposalInfo refers to one
 * through typeId.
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
 * @Description: 提案类型
 */
@Table("proposal_type")
@Data
public class ProposalType {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    /**
     * Proposal lists sort on type.typeCode, and they sort it as text, so "10" comes before "9"
     * unless codes share a width.
     */
    @Column
    @Comment("类型编码")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String typeCode;

    @Column
    @Comment("类型名称")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String typeName;
}
