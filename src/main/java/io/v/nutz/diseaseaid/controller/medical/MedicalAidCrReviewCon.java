/*
 * Handles the chairman review stage of medical aid applications. index renders the page and needs
 * the review permission; pageData lists applications whose state is 500 or higher, with filters.
 * doReview and doBatchReview approve (state 600) or reject (state 550) applications. Both record
 * the current user as chairman reviewer, along with the time, the idea and an optional signature.
 */
package io.v.nutz.diseaseaid.controller.medical;

import cn.wizzer.framework.base.service.BaseService;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.diseaseaid.model.MedicalAid;
import io.v.nutz.diseaseaid.service.MedicalAidService;
import io.v.nutz.sys.models.Sys_signature;
import io.v.nutz.sys.services.SysSignatureService;
import io.v.nutz.web.commons.utils.ShiroUtil;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;
import org.nutz.trans.Trans;

@At("/platform/fw/medicalAid/cr/review")
@IocBean
@RequiresAuthentication
@Ok("json")
public class MedicalAidCrReviewCon {

    @Inject
    private MedicalAidService medicalAidService;
    @Inject
    private Vi vi;

    @Inject
    private BaseService baseService;
    @Inject
    private SysSignatureService sysSignatureService;


    @At("")
    @Ok("beetl:/platform/diseaseaid/medical/review/cr.html")
    @RequiresPermissions("fw.medicalAid.review.cr")
    public void index() {
    }

    /**
     * year, type, unionId and unitId are added through Vi.cndPlus, and the join to sys_unit gives
     * the union and unit filters a column to test.
     */
    @At
    @ViReturn
    public Object pageData(String unionId, String unitId, String audit, Integer type, Integer year, String searchName, String searchKeyword, int pageNumber,
                           int pageSize, String pageOrderName, String pageOrderBy) {
        Sql sql = Sqls.create("SELECT\n" +
                "\tmed.*,\n" +
                "\tu.loginname,\n" +
                "\ts.state_name,\n" +
                "\ts.state_color, \n" +
                "\ttype.typeName \n" +
                "FROM\n" +
                "\t`medicalaid` med\n" +
                "\tLEFT JOIN sys_user u ON med.user_id = u.id\n" +
                "\tLEFT JOIN sys_unit un ON u.unitid = un.id\n" +
                "\tLEFT JOIN medicalaid_disease_type type ON type.typeCode = med.disease_type_code\n" +
                "\tLEFT JOIN state s ON med.state_id = s.state_id $condition");

        Cnd cnd = Cnd.NEW();


        /**
         * 500-给会长审批
         */
        cnd.and("med.state_id", ">=", 500);
        Vi.cndPlus(cnd, "med.year", "=", year);
        Vi.cndPlus(cnd, "med.type", "=", type);
        Vi.cndPlus(cnd, "un.unionid", "=", unionId);
        Vi.cndPlus(cnd, "un.id", "=", unitId);


        // audit "1" lists every application; "2" keeps those a chairman has already reviewed; any
        // other value keeps those not yet reviewed.
        if (!audit.equals("1")) {
            cnd.and("med.chairman_reviewer", audit.equals("2") ? "IS NOT" : "IS", null);
        }

        // searchName and pageOrderName become raw column names, so they are used only if
        // isColumnName accepts them. Otherwise the search is skipped and the order falls back to
        // state_id ascending, then apply_time descending.
        if (Vi.isNotBlank(searchName, searchKeyword) && isColumnName(searchName)) {
            cnd.where().andLike(searchName, searchKeyword);
        }

        if (Vi.isNotBlank(pageOrderName, pageOrderBy) && isColumnName(pageOrderName)) {
            cnd.orderBy(pageOrderName, pageOrderBy);
        } else {
            cnd.asc("state_id").desc("med.apply_time");
        }
        sql.setCondition(cnd);
        return medicalAidService.listPageMap(pageNumber, pageSize, sql);
    }

    /**
     * Accepts one word or word.word, for example "med.year" but not "year desc" or "a;b".
     */
    private static boolean isColumnName(String name) {
        return name != null && name.matches("\\w+(\\.\\w+)?");
    }


    @At
    @ViReturn
    public Object doReview(String id, String idea, String sign, Boolean flag) {

        // The reviewer is the id of the current Shiro principal. A non-blank sign is inserted as a
        // new Sys_signature row, and that row's id is stored on the application.
        MedicalAid aid = medicalAidService.fetch(id);
        //同意->状态改为600，驳回->状态改为550
        aid.setState_id(flag ? "600" : "550");

        aid.setChairman_reviewer(ShiroUtil.getPrincipalProperty("id").toString());
        aid.setChairman_review_time(DateUtil.getDate());
        aid.setChairman_review_idea(idea);
        //插入签名，更新审批人
        if (Strings.isNotBlank(sign))
            aid.setChairman_review_signature(sysSignatureService.insert(new Sys_signature(sign)).getId());

        medicalAidService.doEdit(aid);

        return null;
    }

    @At
    @ViReturn
    public Object doBatchReview(@Param("ids") String[] ids, String idea, String sign, Boolean flag) {
        //在事务中批量审批
        Trans.exec(() -> {
            // Every id gets the same idea and a separately inserted copy of the signature. Because
            // the loop runs inside Trans.exec, an exception for any id rolls back the whole batch.
            for (String id : ids) {
                MedicalAid aid = medicalAidService.fetch(id);
                aid.setState_id(flag ? "600" : "550");
                aid.setChairman_reviewer(ShiroUtil.getPrincipalProperty("id").toString());
                aid.setChairman_review_time(DateUtil.getDate());
                aid.setChairman_review_idea(idea);
                if (Strings.isNotBlank(sign))
                    aid.setChairman_review_signature(sysSignatureService.insert(new Sys_signature(sign)).getId());
                medicalAidService.doEdit(aid);
            }

        });
        return null;
    }

}
