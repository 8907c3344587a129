/*
 * Maps one delegation row of a staff congress session, linked to the session by jdhid. The key is
 * a generated uuid.
 */
package io.v.nutz.jdh.model.zzjg;

import java.io.Serializable;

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
 * A delegation (代表团) of a staff congress session (jdhid).
 */
@Table("jdh_dbt")
@Data
public class Jdh_dbt implements Serializable {

    @Column
    @Name
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    /**
     * Holds the id of a Jdh_jdhxx row; deleting that session does not touch delegations here.
     */
    @Column
    @Comment("教代会id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String jdhid;

    @Column
    @Comment("代表团名称")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String dbtname;

    /**
     * Up to 32 characters of text, separate from the generated id.
     */
    @Column
    @Comment("代表团编号")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String code;
}
