/*
 * Maps one row per individual application, with a generated id, the applicant's user id, a
 * two-character code and the application time held as text.
 */
package io.v.nutz.ry.model;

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
 * @Description: 荣誉管理：个人申请
 */
@Table("ry_rygl_gr")
@Data
public class Ry_rygl_gr {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("申请人id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String userid;

    /**
     * Only two characters fit, so codes must stay that short.
     */
    @Column
    @Comment("个人类型")
    @ColDefine(type = ColType.VARCHAR, width = 2)
    private String jtlx;

    /**
     * Text of up to 30 characters, compared as strings.
     */
    @Column
    @Comment("申请时间")
    @ColDefine(type = ColType.VARCHAR, width = 30)
    private String sqsj;
}
