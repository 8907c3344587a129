/*
 * Maps one difficulty application to the difficulty_apply table: who applies, for whom, why, with
 * which attached files, its state, and the ids of two audit records.
 */
package io.v.nutz.difficulty.model;

import io.v.nutz.sys.models.Sys_file;

import java.util.List;

import lombok.Data;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;
import org.nutz.dao.interceptor.annotation.PrevInsert;

/**
 * Lombok generates getters, setters, equals and toString for every field.
 */
@Data
@Table("difficulty_apply")
public class DifficultyApply {
    private static final long serialVersionUID = 1L;
    /**
     * The 32-character key is generated just before insert, so a new object is inserted with id
     * left null.
     */
    @Column
    @Name
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @PrevInsert(uu32 = true)
    private String id; //uuid
    @Column
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Comment("申请人")
    private String applyUser; //申请人

    @Column
    @ColDefine(type = ColType.INT)
    @Comment("申请模式")
    private String applyMode; //申请模式

    @Column
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Comment("受补助人")
    private String difficultyUser; //受补助人

    @Column
    @ColDefine(type = ColType.VARCHAR, width = 100)
    @Comment("申请事由")
    private String remark; //申请事由

    /**
     * The attached file list is kept in one JSON column rather than in a child table.
     */
    @Column
    @ColDefine(type = ColType.MYSQL_JSON)
    @Comment("附件")
    private List<Sys_file> files; //附件

    @Column
    @Comment("状态id")
    @ColDefine(type = ColType.INT, width = 8)
    private Integer stateId;

    /**
     * Each audit field holds the 32-character id of an audit row, not the audit itself.
     */
    @Column
    @Comment("部门工会主席审核记录")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String unionAuditId; //工会审核记录

    @Column
    @Comment("校工会审核记录")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String schoolAuditId; //校工会审核记录
}
