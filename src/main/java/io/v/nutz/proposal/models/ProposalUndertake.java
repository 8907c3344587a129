/*
 * Maps one undertaking unit per row, keyed by the unit's own id; proposal_reply.replyUnitId points
 * here.
 */
package io.v.nutz.proposal.models;

import cn.hutool.core.annotation.Alias;

import lombok.Data;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

/**
 * @Description: 提案承办单位，随 sys_unit 同步（ProposalUnderTakeListener 按同名属性从单位复制）
 */
@Table("proposal_undertake")
@Data
public class ProposalUndertake {

    @Column
    @Name
    @Comment("id，即单位的id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String id;

    /**
     * SQL must use the column name unitCode, while bean code uses the property unitcode.
     */
    @Column("unitCode")
    @Comment("单位编码")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String unitcode;

    @Column
    @Comment("单位名称")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    @Alias("name")
    private String unitName;

    @Column
    @Comment("是否启用")
    private Boolean isEnable;
}
