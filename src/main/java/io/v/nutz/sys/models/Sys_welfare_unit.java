/*
 * Maps table sys_welfare_unit: a uuid key plus a code of up to 50 characters and a name of up to
 * 200 characters.
 */
package io.v.nutz.sys.models;

import java.io.Serializable;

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
 * A welfare unit (福利单位): units point at it by welfareUnitId; its leaders are sys_user_role rows (unitid).
 */
@Table("sys_welfare_unit")
@Data
public class Sys_welfare_unit implements Serializable {

    /**
     * Nutz evaluates uuid() before each insert to fill this key.
     */
    @Column
    @Name
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    /**
     * The column names keep their underscores, and Lombok builds the accessors from them
     * unchanged.
     */
    @Column
    @Comment("福利单位编码")
    @ColDefine(type = ColType.VARCHAR, width = 50)
    private String welfare_unit_code;

    @Column
    @Comment("福利单位名称")
    @ColDefine(type = ColType.VARCHAR, width = 200)
    private String welfare_unit_name;
}
