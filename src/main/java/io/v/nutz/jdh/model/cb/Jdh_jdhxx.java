package io.v.nutz.jdh.model.cb;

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
 * @Description: 教代会信息
 */
@Table("jdh_jdhxx")
@Data
public class Jdh_jdhxx {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("开启时间")
    @ColDefine(type = ColType.VARCHAR, width = 30)
    private String jdhkqsj;

    @Column
    @Comment("开启状态")
    private Integer jdhkqzt;
}
