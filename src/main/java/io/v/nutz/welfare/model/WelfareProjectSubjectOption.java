/*
 * A Nutz Dao entity for welfare_project_subject_option, with Lombok accessors. Each row is one
 * option of a question, tied to it by subjectId.
 */
package io.v.nutz.welfare.model;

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
 * @Description: 选择题的选项
 */
@Table("welfare_project_subject_option")
@Data
public class WelfareProjectSubjectOption {

    /**
     * The primary key, filled by the uuid() expression before insert.
     */
    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    /**
     * Refers to WelfareProjectSubject.id by value only.
     */
    @Column
    @Comment("题目id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String subjectId;

    @Column
    @Comment("选项名称")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String name;

    /**
     * A primitive boolean, so it is never null and is false unless set.
     */
    @Column
    @Comment("未选择的设置为默认值")
    private boolean defaultOption;
}
