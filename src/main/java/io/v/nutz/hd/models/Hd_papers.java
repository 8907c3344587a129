/*
 * Maps an online quiz paper. Besides its columns it carries per-user data: linked questions, the
 * last submitted replies and a score. HdSubjectAnswerService.findOne fills these, and doAdd checks
 * answer_num and the time window.
 */
package io.v.nutz.hd.models;

import java.util.List;

import lombok.Data;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.ManyMany;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

/**
 * 在线答题：试卷
 */
@Table("hd_papers")
@Data
public class Hd_papers {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("试卷名称")
    @ColDefine(type = ColType.VARCHAR, width = 200)
    private String name;

    /**
     * TEXT column, so long instructions are not cut at a VARCHAR width.
     */
    @Column
    @Comment("说明")
    @ColDefine(type = ColType.TEXT)
    private String explain_txt;

    /**
     * Per-person attempt cap; boxed, so it may be null.
     */
    @Column
    @Comment("每人可答次数")
    private Integer answer_num;

    /**
     * Points per correctly answered question. For example, 7 correct answers with fraction 5 give
     * a score of 35.
     */
    @Column
    @Comment("每题分值")
    private Integer fraction;

    /**
     * Window bounds are text of at most 20 characters.
     */
    @Column
    @Comment("答题开始时间")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String answer_start_time;

    @Column
    @Comment("答题结束时间")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String answer_end_time;

    /**
     * Creation time kept as text of at most 20 characters.
     */
    @Column
    @Comment("创建时间")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String create_time;

    /**
     * Many-to-many through table hd_papers_subject: its pid column holds this paper's id, and sid
     * holds the Hd_subject id.
     */
    @ManyMany(relation = "hd_papers_subject", from = "pid", to = "sid")
    private List<Hd_subject> subjects;

    /** 当前答题人最近一次交卷的答案与得分 */
    private List<Hd_subject_reply> replies;

    /**
     * Not a column; holds the score computed for the last submission.
     */
    private Integer score;
}
