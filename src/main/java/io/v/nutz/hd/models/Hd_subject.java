/*
 * Maps a quiz question that papers share through hd_papers_subject. Its options are loaded through
 * answer from Hd_subject_answer.subject_id.
 */
package io.v.nutz.hd.models;

import java.util.List;

import lombok.Data;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Many;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

/**
 * 在线答题：题目
 */
@Table("hd_subject")
@Data
public class Hd_subject {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    @Comment("题目")
    @ColDefine(type = ColType.TEXT)
    private String name;

    /**
     * Stored as text, so compare against the strings "1" and "2", not integers.
     */
    @Column
    @Comment("题型：1 单选，2 多选")
    @ColDefine(type = ColType.VARCHAR, width = 10)
    private String type;

    /**
     * Sort key for display order; boxed, so it may be null.
     */
    @Column
    @Comment("排序")
    private Integer location;

    @Column
    @Comment("创建时间")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String create_time;

    /**
     * Holds every option of this question and is null until loaded as a link.
     */
    @Many(field = "subject_id")
    private List<Hd_subject_answer> answer;
}
