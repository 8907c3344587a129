/*
 * Maps one collective application: the collective's kind and name, the unit and union it belongs
 * to, and the application time and state, both held as text.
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
 * @Description: 荣誉管理：集体申请
 */
@Table("ry_rygl_jt")
@Data
public class Ry_rygl_jt {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    /**
     * Stored as text, so queries must compare with "1" or "2", not with numbers.
     */
    @Column
    @Comment("集体类型 1单位 2工会")
    @ColDefine(type = ColType.VARCHAR, width = 2)
    private String jtlx;

    @Column
    @Comment("集体名称")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String jtmc;

    @Column
    @Comment("集体所属单位")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String jtbmdw;

    /**
     * Names are stored beside their ids, so a later rename of the unit or union does not change
     * rows already written.
     */
    @Column
    @Comment("集体所属单位名称")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String jtbmdwname;

    @Column
    @Comment("集体所属工会")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String jtbmgh;

    @Column
    @Comment("集体所属工会名称")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String jtbmghname;

    @Column
    @Comment("申请时间")
    @ColDefine(type = ColType.VARCHAR, width = 30)
    private String sqsj;

    /**
     * A two-character text code, compared as a string.
     */
    @Column
    @Comment("申请状态")
    @ColDefine(type = ColType.VARCHAR, width = 2)
    private String sqzt;
}
