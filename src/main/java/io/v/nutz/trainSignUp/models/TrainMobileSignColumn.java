/*
 * Maps one row of train_mobile_sign_column, one field a sign-up type asks for on mobile.
 * TrainSignUpType loads its fields through typeId, and the answers are kept in
 * TrainSignUpUser.mobileColumnsValue under columnCode.
 */
package io.v.nutz.trainSignUp.models;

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
 * 报名类型在移动端报名时要填的一项
 */
@Table("train_mobile_sign_column")
@Data
public class TrainMobileSignColumn {

    /**
     * Filled by uuid() before insert.
     */
    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("报名类型id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String typeId;

    @Column
    @Comment("名称")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String columnName;

    /**
     * The key under which TrainSignUpUser.mobileColumnsValue stores this field's answer.
     */
    @Column
    @Comment("编码")
    @ColDefine(type = ColType.VARCHAR, width = 50)
    private String columnCode;

    /**
     * Position of the field among its type's fields.
     */
    @Column
    @Comment("顺序")
    private Integer columnIndex;
}
