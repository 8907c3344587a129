/*
 * Maps the table aid_fund_member_audit_record with Nutz Dao annotations and Lombok accessors. One
 * row is one application to join or leave, with its state.
 */
package io.v.nutz.diseaseaid.model;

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
 * @Description: 互助基金入会、退会申请及审核
 */
@Table("aid_fund_member_audit_record")
@Data
public class AidFundMemberAuditRecord {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("申请人id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String userId;

    /**
     * A Boolean wrapper, so a row may hold null as well as true or false.
     */
    @Column
    @Comment("申请加入（否则退会）")
    private Boolean isJoin;

    @Column
    @Comment("来源")
    private Integer source;

    /**
     * An integer code. Its values are not defined in this class.
     */
    @Column
    @Comment("状态")
    private Integer stateId;

    @Column
    @Comment("申请时间")
    private Date applyTime;

    /**
     * Holds the id of a separate audit row; it is a plain string, with no link the Dao enforces.
     */
    @Column
    @Comment("基金审核记录id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String fundAuditId;
}
