/*
 * Maps one staff congress session row. Term and session numbers are stored as text, and the key is
 * a generated uuid.
 */
package io.v.nutz.jdh.model.cb;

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
 * A staff congress session (教代会): jdhkqzt 1 while open, jdhkqsj when it opened.
 */
@Table("jdh_jdhxx")
@Data
public class Jdh_jdhxx implements Serializable {

    @Column
    @Name
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("教代会名称")
    @ColDefine(type = ColType.VARCHAR, width = 200)
    private String jdhallname;

    /**
     * Stored as VARCHAR, so sorting by this column compares text: "10" sorts before "9"; jdhcs
     * below behaves the same.
     */
    @Column
    @Comment("届数")
    @ColDefine(type = ColType.VARCHAR, width = 10)
    private String jdhjs;

    @Column
    @Comment("次数")
    @ColDefine(type = ColType.VARCHAR, width = 10)
    private String jdhcs;

    @Column
    @Comment("开启状态")
    private Integer jdhkqzt;

    /**
     * A time kept as a string of up to 20 characters, so comparisons on it are text comparisons.
     */
    @Column
    @Comment("开启时间")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String jdhkqsj;
}
