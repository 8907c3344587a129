/*
 * A Nutz Dao entity for welfare_project_subject, with Lombok accessors. Each row is one question,
 * tied to its project by projectId.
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
 * @Description: 福利项目的选择题
 */
@Table("welfare_project_subject")
@Data
public class WelfareProjectSubject {

    /**
     * The primary key, filled by the uuid() expression before insert.
     */
    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("项目id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String projectId;

    @Column
    @Comment("题目名称")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String name;
}
