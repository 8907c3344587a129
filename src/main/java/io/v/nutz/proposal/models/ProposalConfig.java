/*
 * Holds proposal settings: a seconder count, when proposal creators are reminded, the
 * school-leader unit code, and links to two ProposalUnitConfig rows for host and co-host units.
 * The two @One fields are not columns; they are filled from the matching id columns only when
 * links are fetched.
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
import org.nutz.dao.entity.annotation.One;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

/**
 * @Description: 提案基础配置（一行）
 */
@Table("proposal_config")
@Data
public class ProposalConfig {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("附议人数")
    private Integer seconderNum;

    @Column
    @Comment("提醒提案人的时间")
    private Date remindProposalCreatorDate;

    @Column
    @Comment("校领导所在单位")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String schoolLeaderUnitCode;

    @Column
    @Comment("主办单位配置id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String masterUnitConfigId;

    @Column
    @Comment("协办单位配置id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String slaveUnitConfigId;

    /**
     * Matched by masterUnitConfigId against ProposalUnitConfig's id; it stays null until its link
     * is fetched.
     */
    @One(field = "masterUnitConfigId")
    private ProposalUnitConfig masterUnitConfig;

    @One(field = "slaveUnitConfigId")
    private ProposalUnitConfig slaveUnitConfig;
}
