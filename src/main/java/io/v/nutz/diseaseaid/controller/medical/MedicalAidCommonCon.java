/*
 * Serves the shared endpoints for medical aid applications. They fetch one application joined with
 * its state, disease type, reviewer accounts and stored signature data; edit or delete it; export
 * it as a filled Word document; and search members who can apply. findOne and exportDoc both read
 * through queryOne, so the column aliases it produces are the keys the export passes to the
 * template. Deletion removes the four attached file lists through vi before it removes the row.
 * Every endpoint needs an authenticated user and answers as full JSON unless it overrides the
 * result type.
 */
package io.v.nutz.diseaseaid.controller.medical;

import com.deepoove.poi.XWPFTemplate;
import com.deepoove.poi.config.Configure;
import com.deepoove.poi.data.PictureRenderData;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.diseaseaid.mode.AidFundMemberMode;
import io.v.nutz.diseaseaid.model.MedicalAid;
import io.v.nutz.diseaseaid.model.MedicalaidUserYear;
import io.v.nutz.diseaseaid.service.MedicalAidService;
import io.v.nutz.sys.models.Sys_file;
import io.v.nutz.web.commons.base.Globals;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.SqlExpressionGroup;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.json.Json;
import org.nutz.lang.Strings;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;

@At("/platform/fw/medicalAid/common")
@IocBean
@RequiresAuthentication
@Ok("json:full")
public class MedicalAidCommonCon {

    @Inject
    private MedicalAidService medicalAidService;
    @Inject
    private Vi vi;

    @At
    @ViReturn
    public Object findOne(String id) {
        return queryOne(id);
    }

    /**
     * Uses LEFT JOINs so that a missing reviewer, signature, state or type leaves null columns
     * instead of dropping the application. Each reviewer join to sys_user has its own alias, and
     * its columns are renamed with a prefix (ur_, or_, ar_ …) so they do not overwrite one another
     * in the record. Returns the first row, or null when no application has the id.
     */
    private org.nutz.dao.entity.Record queryOne(String id) {
        Sql sql = Sqls.create("SELECT\n" +
                "\tmed.*,\n" +
                "\ttype.typeName,\n" +
                "\ts.state_name,\n" +
                "\ts.state_color,\n" +
                "\t`user`.loginname,\n" +
                "\t`user`.sex,\n" +
                "\t`user`.userState as zzzt,\n" +
                "\tu_r.username ur_username,\n" +
                "\tu_r.loginname ur_loginname,\n" +
                "\to_r.username or_username,\n" +
                "\to_r.loginname or_loginname,\n" +
                "\ta_r.username ar_username,\n" +
                "\ta_r.loginname ar_loginname,\n" +
                "\tvc_r.username vcr_username,\n" +
                "\tvc_r.loginname vcr_loginname,\n" +
                "\tch_r.username chr_username,\n" +
                "\tch_r.loginname chr_loginname,\n" +
                "\tca_r.username car_username,\n" +
                "\tca_r.loginname car_loginname,\n" +
                "\tret_r.username retr_username,\n" +
                "\tret_r.loginname retr_loginname,\n" +
                "\tapp_s.`data` app_s,\n" +
                "\tur_s.`data` ur_s,\n" +
                "\tor_s.`data` or_s,\n" +
                "\tar_s.`data` ar_s,\n" +
                "\tvcr_s.`data` vcr_s,\n" +
                "\tcr_s.`data` cr_s,\n" +
                "\tca_s.`data` ca_s,\n" +
                "\tret_s.`data` ret_s\n" +
                "FROM\n" +
                "\t`medicalaid` med\n" +
                "\tLEFT JOIN sys_user user ON med.user_id = user.id\n" +
                "\tLEFT JOIN state s ON med.state_id = s.state_id\n" +
                "\tLEFT JOIN medicalaid_disease_type type ON type.typeCode=med.disease_type_code\n" +
                "\tLEFT JOIN sys_user u_r ON u_r.id = med.unit_reviewer\n" +
                "\tLEFT JOIN sys_user o_r ON o_r.id = med.opc_reviewer\n" +
                "\tLEFT JOIN sys_user a_r ON a_r.id = med.accountant_reviewer\n" +
                "\tLEFT JOIN sys_user vc_r ON vc_r.id = med.vice_chairman_reviewer\n" +
                "\tLEFT JOIN sys_user ch_r ON ch_r.id = med.chairman_reviewer\n" +
                "\tLEFT JOIN sys_user ca_r ON ca_r.id = med.cashier_reviewer\n" +
                "\tLEFT JOIN sys_user ret_r ON ret_r.id = med.retirement_reviewer\n" +
                "\tLEFT JOIN sys_signature app_s ON app_s.id = med.applicant_signature\n" +
                "\tLEFT JOIN sys_signature ur_s ON ur_s.id = med.unit_review_signature\n" +
                "\tLEFT JOIN sys_signature or_s ON or_s.id = med.opc_review_signature\n" +
                "\tLEFT JOIN sys_signature ar_s ON ar_s.id = med.accountant_review_signature\n" +
                "\tLEFT JOIN sys_signature vcr_s ON vcr_s.id = med.vice_chairman_review_signature\n" +
                "\tLEFT JOIN sys_signature cr_s ON cr_s.id = med.chairman_review_signature\n" +
                "\tLEFT JOIN sys_signature ca_s ON ca_s.id = med.cashier_review_signature\n" +
                "\tLEFT JOIN sys_signature ret_s ON ret_s.id = med.retirement_review_signature where med.id = @id\n").setParam("id", id);
        List<org.nutz.dao.entity.Record> list = medicalAidService.list(sql);
        return list.size() > 0 ? list.get(0) : null;
    }

    @At
    @ViReturn
    public Object doEdit(@Param("data") MedicalAid data) {
        medicalAidService.doEdit(data);
        return null;
    }

    @At
    @ViReturn
    public Object doDelete(String id) {
        // The file lists are read from the fetched entity and deleted first, because they can no
        // longer be read once the row is gone.
        MedicalAid medicalAid = medicalAidService.fetch(id);
        vi.deleteSysFiles(medicalAid.getFiles_invoice());
        vi.deleteSysFiles(medicalAid.getFiles_medical_certificate());
        vi.deleteSysFiles(medicalAid.getFiles_medicare_settlement());
        vi.deleteSysFiles(medicalAid.getFiles_summary_discharge());
        medicalAidService.delete(id);
        return null;
    }


    /**
     * Decodes the segment after the first comma as Base64, so the input must contain a comma
     * before the payload, or the index 1 lookup throws. The image goes into the template as a 70
     * by 30 PNG picture.
     */
    private PictureRenderData getImg(String base64) throws IOException {
        String s = base64.split(",")[1];
        byte[] bytes = Base64.getDecoder().decode(s);
        return new PictureRenderData(70, 30, ".png", bytes);
    }


    /**
     * Builds the template data model from queryOne's record: it adds computed keys, swaps
     * signature text for images and, for type 2, adds band amounts. It then streams the docx to
     * the response as an attachment.
     */
    @At
    @Ok("void")
    public void exportDoc(String id, Boolean displayUser, HttpServletResponse response) throws IOException {

        org.nutz.dao.entity.Record record = queryOne(id);
        // Each attachment column holds a JSON array of Sys_file, and a blank column counts as an
        // empty list. bills_num is the sum of the four list sizes; for example, 2 certificates, 1
        // settlement, 3 invoices and 0 summaries give 6.
        List<Sys_file> files_medical_certificate = Strings.isNotBlank(record.getString("files_medical_certificate")) ? Json.fromJsonAsList(Sys_file.class, record.getString("files_medical_certificate")) : new ArrayList<>();
        List<Sys_file> files_medicare_settlement = Strings.isNotBlank(record.getString("files_medicare_settlement")) ? Json.fromJsonAsList(Sys_file.class, record.getString("files_medicare_settlement")) : new ArrayList<>();
        List<Sys_file> files_invoice = Strings.isNotBlank(record.getString("files_invoice")) ? Json.fromJsonAsList(Sys_file.class, record.getString("files_invoice")) : new ArrayList<>();
        List<Sys_file> files_summary_discharge = Strings.isNotBlank(record.getString("files_summary_discharge")) ? Json.fromJsonAsList(Sys_file.class, record.getString("files_summary_discharge")) : new ArrayList<>();
        record.set("bills_num", files_medical_certificate.size() + files_medicare_settlement.size() + files_invoice.size() + files_summary_discharge.size());

        //总补助超过 200 时不填写
        record.set("total_grant", record.getDouble("total_grant") > 200 ? null : record.getDouble("total_grant", 0));


        // A null on_job leaves both boxes empty; true ticks job_on and false ticks job_of.
        Boolean on_job = (Boolean) record.get("on_job");
        if (null != on_job) {
            record.set(on_job ? "job_on" : "job_of", "√");
        }
        // Every comma in hospital_time becomes " ~ ", so a value "A,B" prints as "A ~ B".
        if (Vi.isNotBlank(record.getString("hospital_time")))
            record.set("hospital_time", record.getString("hospital_time").replace(",", " ~ "));

        // Each non-blank signature text is decoded by getImg and stored under the template's
        // signature key, replacing the id the row held under that name.
        if (Vi.isNotBlank(record.getString("app_s"))) record.set("applicant_signature", getImg(record.getString("app_s")));
        if (Vi.isNotBlank(record.getString("ur_s")))
            record.set("unit_review_signature", getImg(record.getString("ur_s")));
        if (Vi.isNotBlank(record.getString("or_s")))
            record.set("opc_review_signature", getImg(record.getString("or_s")));
        if (Vi.isNotBlank(record.getString("ar_s")))
            record.set("accountant_review_signature", getImg(record.getString("ar_s")));
        if (Vi.isNotBlank(record.getString("vcr_s")))
            record.set("vice_chairman_review_signature", getImg(record.getString("vcr_s")));
        if (Vi.isNotBlank(record.getString("cr_s")))
            record.set("chairman_review_signature", getImg(record.getString("cr_s")));

        String fileName = "";
        String tempName = "";
        // type chooses both the download title and the template file. For any value other than 1,
        // 2 or 3, both names stay empty and the template path becomes
        // "docTemplate/medicalaid/.docx".
        int type = record.getInt("type");
        // The configured GxName prefixes every title.
        String gxName = Globals.MyConfig.getString("GxName");
        switch (type) {
            case 1:
                fileName = gxName + "教职工住院医疗互助基金补助申请审核表";
                tempName = "common";
                break;
            case 2:
                fileName = gxName + "教职工重大疾病医疗互助补助金审批表";
                tempName = "serious";
                break;
            case 3:
                fileName = gxName + "教职工特殊门诊医疗互助补助金审批表";
                tempName = "special";
                break;
        }
        // For type 2, the yearly total from MedicalaidUserYear is split into bands of 30000: up to
        // 30000 at 55%, then 60%, 65%, 70%, 75%, and 80% above 150000. Each band below the highest
        // one reached gets its full fixed amount (16500 = 30000 × 0.55, 18000, 19500, 21000,
        // 22500). Only the highest band reached is computed, and the bands above it are set to the
        // number 0 rather than to a formatted string. For example, a total of 100000 gives
        // 9_12_money (100000 − 90000) × 0.7 = "7000.00", then "19500.00", "18000.00" and
        // "16500.00" below it.
        if (type == 2) {
            MedicalaidUserYear medicalaidUserYear = medicalAidService.dao().fetch(MedicalaidUserYear.class, Cnd.where("id", "=", record.getString("medicalaid_user_year_id")));
            Double money = medicalaidUserYear.getTotal();
            // "#0.00" always prints two decimals and at least one integer digit, so 16500 becomes
            // "16500.00".
            DecimalFormat df = new DecimalFormat("#0.00");

            if (money > 150000) {
                record.set("15_no_money", df.format((money - 150000) * 0.8));
                record.set("12_15_money", df.format(22500));
                record.set("9_12_money", df.format(21000));
                record.set("6_9_money", df.format(19500));
                record.set("3_6_money", df.format(18000));
                record.set("0_3_money", df.format(16500));
            } else if (money > 120000) {
                record.set("15_no_money", 0);
                record.set("12_15_money", df.format((money - 120000) * 0.75));
                record.set("9_12_money", df.format(21000));
                record.set("6_9_money", df.format(19500));
                record.set("3_6_money", df.format(18000));
                record.set("0_3_money", df.format(16500));
            } else if (money > 90000) {
                record.set("15_no_money", 0);
                record.set("12_15_money", 0);
                record.set("9_12_money", df.format((money - 90000) * 0.7));
                record.set("6_9_money", df.format(19500));
                record.set("3_6_money", df.format(18000));
                record.set("0_3_money", df.format(16500));
            } else if (money > 60000) {
                record.set("15_no_money", 0);
                record.set("12_15_money", 0);
                record.set("9_12_money", 0);
                record.set("6_9_money", df.format((money - 60000) * 0.65));
                record.set("3_6_money", df.format(18000));
                record.set("0_3_money", df.format(16500));
            } else if (money > 30000) {
                record.set("15_no_money", 0);
                record.set("12_15_money", 0);
                record.set("9_12_money", 0);
                record.set("6_9_money", 0);
                record.set("3_6_money", df.format((money - 30000) * 0.6));
                record.set("0_3_money", df.format(16500));
            } else {
                record.set("15_no_money", 0);
                record.set("12_15_money", 0);
                record.set("9_12_money", 0);
                record.set("6_9_money", 0);
                record.set("3_6_money", 0);
                record.set("0_3_money", df.format(money * 0.55));
            }

        }


        // When displayUser is true, the applicant's user_name and an em dash are placed before the
        // title.
        if (displayUser != null && displayUser) fileName = record.getString("user_name") + "—" + fileName;
        response.addHeader("Content-Type", "application/octet-stream");
        // The title's UTF-8 bytes are turned into ISO-8859-1 characters, one per byte, so the
        // header carries the raw UTF-8 bytes of the Chinese title.
        response.addHeader("Content-Disposition", "attachment; filename=\"" + new String(fileName.getBytes("UTF-8"), "ISO-8859-1") + ".docx\"");
        Configure config = Configure.newBuilder().build();
        // The template is loaded from the classpath, and the record itself is the data model, so
        // template tags read record keys directly, including those set above.
        InputStream inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream("docTemplate/medicalaid/" + tempName + ".docx");
        // Rendering writes straight to the response stream, so the headers have to be added before
        // this call.
        XWPFTemplate.compile(inputStream, config).render(record, response.getOutputStream());
        inputStream.close();

    }

    /**
     * Lists at most 50 users, always from page 1. Only users whose aidFundMember equals the NORMAL
     * code are included, and user_age is the whole number of years from birthday to the current
     * date.
     */
    @At
    @ViReturn
    public Object findAidUser(String query) {
        Sql sql = Sqls.create("SELECT\n" +
                "\tu.id,\n" +
                "\tu.username,\n" +
                "\tu.loginname,\n" +
                "\tu.mobile,\n" +
                "\tu.email,\n" +
                "\tunit.`name` unitname,\n" +
                "\tun.unionname,\n" +
                "\tu.sex,\n" +
                "\tu.userState,\n" +
                "\tTIMESTAMPDIFF(\n" +
                "\t\tYEAR,\n" +
                "\t\tbirthday,\n" +
                "\tCURDATE()) AS user_age,\n" +
                "\tu.bank_number\n" +
                "FROM\n" +
                "\tsys_user u\n" +
                "\tLEFT JOIN sys_unit unit ON u.unitid = unit.id\n" +
                "\tLEFT JOIN sys_union un ON unit.unionid = un.id\n" +
                "$condition\n");
        Cnd cnd = Cnd.NEW();
        cnd.and("u.aidFundMember", "=", AidFundMemberMode.NORMAL.getCode());
        // A non-blank query adds one grouped OR, matching username or loginname by LIKE, on top of
        // the membership filter.
        if (Strings.isNotBlank(query)) {
            SqlExpressionGroup group = new SqlExpressionGroup();
            group.orLike("u.username", query);
            group.orLike("u.loginname", query);
            cnd.and(group);
        }
        sql.setCondition(cnd);
        return medicalAidService.listPage(1, 50, sql);
    }

}
