/*
 * Maps one chosen option within a submitted paper. A submission is the set of rows that share
 * unique_id, so a multiple-choice question yields one row for each option picked.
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
 * 在线答题：答题记录，一次交卷一个 unique_id
 */
@Table("hd_subject_reply")
@Data
public class Hd_subject_reply {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    /**
     * References Hd_papers.id.
     */
    @Column
    @Comment("试卷id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String papers_id;

    @Column
    @Comment("题目id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String subject_id;

    /**
     * References Hd_subject_answer.id; only one option fits in each row.
     */
    @Column
    @Comment("所选选项id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String answer_id;

    /**
     * Groups all rows of one submission; the number of distinct values per loginname and paper is
     * the number of submissions made.
     */
    @Column
    @Comment("交卷id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String unique_id;

    /**
     * Answerer's login name, at most 120 characters.
     */
    @Column
    @Comment("答题人")
    @ColDefine(type = ColType.VARCHAR, width = 120)
    private String loginname;

    /**
     * Text of width 23 carrying the time with milliseconds.
     */
    @Column
    @Comment("交卷时间（毫秒）")
    @ColDefine(type = ColType.VARCHAR, width = 23)
    private String create_time;
}
