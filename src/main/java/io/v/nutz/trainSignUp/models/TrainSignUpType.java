/*
 * Maps one row of train_sign_up_type: whether family may come or be added, and by whom, for
 * courses of this type. Its mobile sign-up fields come from train_mobile_sign_column rows whose
 * typeId equals this id.
 */
package io.v.nutz.trainSignUp.models;

import java.util.List;

import lombok.Data;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Many;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

/**
 * 课程的报名类型：可否带家属，及移动端报名要填的项
 */
@Table("train_sign_up_type")
@Data
public class TrainSignUpType {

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
    @Comment("类型名称")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String lxname;

    @Column
    @Comment("可否带家属")
    private Boolean isBringFamily;

    @Column
    @Comment("可否添加家属")
    private Boolean isAddFamily;

    /**
     * Whether the applicant may add family members themselves.
     */
    @Column
    @Comment("本人可否自行添加家属")
    private Boolean selfAddFamily;

    /**
     * Not a column: it is filled only when the Nutz dao fetches this link, matching
     * TrainMobileSignColumn.typeId to this id, and stays null otherwise.
     */
    @Many(field = "typeId")
    private List<TrainMobileSignColumn> trainMobileSignColumnList;
}
