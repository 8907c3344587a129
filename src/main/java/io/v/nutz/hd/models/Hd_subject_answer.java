/*
 * Maps one option of a quiz question and flags whether it is correct. A multiple-choice question
 * can have several options flagged correct.
 */
package io.v.nutz.hd.models;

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
 * 在线答题：题目选项
 */
@Table("hd_subject_answer")
@Data
public class Hd_subject_answer {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    /**
     * References Hd_subject.id; the question's answer list is matched on it.
     */
    @Column
    @Comment("题目id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String subject_id;

    @Column
    @Comment("选项内容")
    @ColDefine(type = ColType.VARCHAR, width = 500)
    private String option_txt;

    /**
     * Boxed, so null is possible besides true and false.
     */
    @Column
    @Comment("是否正确答案")
    private Boolean is_yes;

    /**
     * Sort key among the options of one question.
     */
    @Column
    @Comment("排序")
    private Integer location;

    @Column
    @Comment("创建时间")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String create_time;
}
