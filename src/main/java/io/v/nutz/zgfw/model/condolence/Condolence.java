package io.v.nutz.zgfw.model.condolence;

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
 * @Description: 慰问申请
 */
@Table("condolence")
@Data
public class Condolence {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("状态")
    @ColDefine(type = ColType.VARCHAR, width = 10)
    private String state_id;

    @Column
    @Comment("执行常务主席审核记录id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String executive_chairman_review;
}
