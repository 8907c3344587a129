/*
 * Maps a generated id and a reply limit in days; a ProposalConfig row points at two of these by
 * id.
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
 * @Description: 提案主办/协办单位配置（ProposalConfig 的 masterUnitConfig、slaveUnitConfig）
 */
@Table("proposal_unit_config")
@Data
public class ProposalUnitConfig {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    /**
     * Integer, so null is possible and distinct from zero days.
     */
    @Column
    @Comment("答复期限（天）")
    private Integer replyDays;
}
