package io.v.nutz.todoTask;

import java.io.Serializable;

import lombok.Data;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

/**
 * A to-do item pushed to the to-do gateway (TodoTaskInterface); its id is TodoTaskInterface.createTaskId(...).
 */
@Table("todo_task")
@Data
public class TodoTask implements Serializable {

    @Column
    @Name
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String id;

    @Column
    @Comment("标题")
    @ColDefine(type = ColType.VARCHAR, width = 255)
    private String title;

    @Column
    @Comment("处理地址")
    @ColDefine(type = ColType.VARCHAR, width = 255)
    private String url;

    @Column
    @Comment("处理人")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String userId;

    @Column
    @Comment("优先级 TodoTaskEnum.Priority")
    private Integer priority;

    @Column
    @Comment("类型 TodoTaskEnum.TaskType")
    private Integer taskType;

    /**
     * Held as text, up to 20 characters.
     */
    @Column
    @Comment("状态 TodoTaskEnum.TaskStatus")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String status;

    /**
     * Soft delete: the row stays and is flagged.
     */
    @Column
    @Comment("已删除")
    private Boolean delFlag;

    /**
     * Kept as text of up to 20 characters, not as a date column.
     */
    @Column
    @Comment("删除时间")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String delTime;
}
