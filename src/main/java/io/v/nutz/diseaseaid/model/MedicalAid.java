/*
 * Maps the table medicalaid with Nutz Dao annotations and Lombok accessors. One row carries an
 * application's data, the reviewer, signature, time and opinion of each approval level, and its
 * attached files. Approval steps write into the same row rather than into separate records.
 * MedicalAidServiceImpl.doEdit updates only the non-null fields, so each step can send just its
 * own columns.
 */
package io.v.nutz.diseaseaid.model;

import io.v.nutz.sys.models.Sys_file;

import java.util.List;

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
 * @Description: 医疗互助申请：申请人提交，单位、副会长、会长等逐级审批（state_id 400 待副会长，500 待会长，600 通过）
 */
@Table("medicalaid")
@Data
public class MedicalAid {

    @Column
    @Name
    @Comment("id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Prev(els = @EL("uuid()"))
    private String id;

    /**
     * Holds a user id. The name is copied alongside it, so it can drift from the user's current
     * name.
     */
    @Column
    @Comment("申请人id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String user_id;

    @Column
    @Comment("申请人姓名")
    @ColDefine(type = ColType.VARCHAR, width = 50)
    private String user_name;

    /**
     * Integer code. Only the values 1, 2 and 3 are named in the column comment.
     */
    @Column
    @Comment("类型 1住院 2重大疾病 3特殊门诊")
    private Integer type;

    @Column
    @Comment("年份")
    private Integer year;

    /**
     * Matches typeCode of MedicalAidDiseaseType by value; the Dao enforces no link.
     */
    @Column
    @Comment("疾病类型编码")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String disease_type_code;

    @Column
    @Comment("是否在职")
    private Boolean on_job;

    @Column
    @Comment("住院时间")
    @ColDefine(type = ColType.VARCHAR, width = 50)
    private String hospital_time;

    /**
     * A Double mapped to a FLOAT column of width 12 with 2 decimals. Stored amounts are rounded to
     * cents, which a caller comparing doubles has to allow for.
     */
    @Column
    @Comment("补助合计")
    @ColDefine(type = ColType.FLOAT, width = 12, precision = 2)
    private Double total_grant;

    /**
     * The id of the MedicalaidUserYear row for this user and year.
     */
    @Column
    @Comment("用户年度合计id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String medicalaid_user_year_id;

    /**
     * A VARCHAR of up to 10 characters, so the state codes are compared as strings, e.g. "400" and
     * not 400.
     */
    @Column
    @Comment("状态")
    @ColDefine(type = ColType.VARCHAR, width = 10)
    private String state_id;

    /**
     * Text, not a date column; all the review times below are text too.
     */
    @Column
    @Comment("申请时间")
    @ColDefine(type = ColType.VARCHAR, width = 30)
    private String apply_time;

    /**
     * 32 wide like the id columns, so it holds a reference and not an image.
     */
    @Column
    @Comment("申请人签名")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String applicant_signature;

    @Column
    @Comment("单位审批人")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String unit_reviewer;

    @Column
    @Comment("单位审批签名")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String unit_review_signature;

    @Column
    @Comment("离退休处审批人")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String opc_reviewer;

    @Column
    @Comment("离退休处审批签名")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String opc_review_signature;

    @Column
    @Comment("会计审批人")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String accountant_reviewer;

    @Column
    @Comment("会计审批签名")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String accountant_review_signature;

    @Column
    @Comment("副会长审批人")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String vice_chairman_reviewer;

    /**
     * Kept as a text of up to 30 characters; the chairman's review time uses the same form.
     */
    @Column
    @Comment("副会长审批时间")
    @ColDefine(type = ColType.VARCHAR, width = 30)
    private String vice_chairman_review_time;

    /**
     * Up to 255 characters; longer text will not fit the column.
     */
    @Column
    @Comment("副会长审批意见")
    @ColDefine(type = ColType.VARCHAR, width = 255)
    private String vice_chairman_review_idea;

    @Column
    @Comment("副会长审批签名")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String vice_chairman_review_signature;

    @Column
    @Comment("会长审批人")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String chairman_reviewer;

    @Column
    @Comment("会长审批时间")
    @ColDefine(type = ColType.VARCHAR, width = 30)
    private String chairman_review_time;

    @Column
    @Comment("会长审批意见")
    @ColDefine(type = ColType.VARCHAR, width = 255)
    private String chairman_review_idea;

    @Column
    @Comment("会长审批签名")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String chairman_review_signature;

    @Column
    @Comment("出纳审批人")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String cashier_reviewer;

    @Column
    @Comment("出纳审批签名")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String cashier_review_signature;

    @Column
    @Comment("退休审批人")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String retirement_reviewer;

    @Column
    @Comment("退休审批签名")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String retirement_review_signature;

    /**
     * The whole list of Sys_file is stored as JSON in one MySQL JSON column. Adding or removing a
     * file means writing back the full list. The three file columns below work the same way.
     */
    @Column
    @Comment("医疗证明")
    @ColDefine(type = ColType.MYSQL_JSON)
    private List<Sys_file> files_medical_certificate;

    @Column
    @Comment("医保结算单")
    @ColDefine(type = ColType.MYSQL_JSON)
    private List<Sys_file> files_medicare_settlement;

    @Column
    @Comment("发票")
    @ColDefine(type = ColType.MYSQL_JSON)
    private List<Sys_file> files_invoice;

    @Column
    @Comment("出院小结")
    @ColDefine(type = ColType.MYSQL_JSON)
    private List<Sys_file> files_summary_discharge;
}
