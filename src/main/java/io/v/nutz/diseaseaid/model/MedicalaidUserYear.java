/*
 * Maps the table medicalaid_user_year with Nutz Dao annotations and Lombok accessors. A row totals
 * one user's costs for one year, and MedicalAid rows point to it.
 */
package io.v.nutz.diseaseaid.model;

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
 * @Description: 用户某年的重大疾病医疗费用合计
 */
@Table("medicalaid_user_year")
@Data
public class MedicalaidUserYear {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    /**
     * Together with year it names the row. No unique constraint here stops two rows for the same
     * pair.
     */
    @Column
    @Comment("用户id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String user_id;

    @Column
    @Comment("年份")
    private Integer year;

    /**
     * A FLOAT of width 12 with 2 decimals, read as a Double.
     */
    @Column
    @Comment("费用合计")
    @ColDefine(type = ColType.FLOAT, width = 12, precision = 2)
    private Double total;
}
