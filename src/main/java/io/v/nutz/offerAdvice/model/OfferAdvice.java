/*
 * Maps one advice submission by its numeric state and the unit that undertakes it. The key is a
 * generated uuid.
 */
package io.v.nutz.offerAdvice.model;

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
 * @Description: 建言献策（stateCode 4005 待校工会审核，4015 待分管校领导审核）
 */
@Table("offer_advice")
@Data
public class OfferAdvice {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    /**
     * Integer code; its meanings are listed in the class comment.
     */
    @Column
    @Comment("状态")
    private Integer stateCode;

    /**
     * Holds a proposal_undertake id, not the unit name.
     */
    @Column
    @Comment("承办单位（proposal_undertake）id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String undertakeUnitId;
}
