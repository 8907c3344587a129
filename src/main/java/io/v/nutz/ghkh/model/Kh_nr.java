/*
 * Maps an assessment content row that groups scoring standards under one indicator, referenced by
 * zb_id.
 */
package io.v.nutz.ghkh.model;

import java.util.List;

import lombok.Data;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;
import org.nutz.dao.entity.annotation.Many;

/**
 * @Description: 考核内容
 */
@Table("kh_nr")
@Data
public class Kh_nr {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("考核指标id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String zb_id;

    /**
     * One-to-many on Kh_bz.nr_id; a plain fetch leaves it null, and fetchLinks(nr, "bzs") loads
     * it.
     */
    @Many(field = "nr_id")
    private List<Kh_bz> bzs;
}
