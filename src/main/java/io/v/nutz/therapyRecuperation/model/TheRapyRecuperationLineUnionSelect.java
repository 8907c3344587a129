/*
 * Maps one row of the_rapy_recuperation_line_union_select, which pairs a line with a union that
 * picked it. It carries that union's own deadline for changes.
 */
package io.v.nutz.therapyRecuperation.model;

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
 * 工会选择的线路，工会组织报名时有自己的截止时间
 */
@Table("the_rapy_recuperation_line_union_select")
@Data
public class TheRapyRecuperationLineUnionSelect {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    /**
     * Holds a TheRapyRecuperationLine id.
     */
    @Column
    @Comment("线路id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String lineId;

    @Column
    @Comment("工会id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String unionId;

    /**
     * Separate from TheRapyRecuperationLine.changeEndTime, so each union can keep its own date.
     */
    @Column
    @Comment("可修改（取消）报名的截止时间")
    private Date changeEndTime;
}
