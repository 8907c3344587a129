/*
 * Serves the vice-chairman review step for medical aid applications: a page view, a paged query,
 * and single and batch review actions. pageData builds a condition on a raw SQL join of each
 * application with its user, unit, disease type and state, then pages the rows as maps. doReview
 * and doBatchReview apply the same edit to each application. The edit sets the state by the pass
 * flag, stamps the current user, time and idea, and may attach a newly stored signature.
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
import org.nutz.trans.Atom;
import org.nutz.trans.Trans;

@At("/platform/fw/medicalAid/vcr/review")
@IocBean
@RequiresAuthentication
@Ok("json")
public class MedicalAidVcrReviewCon {
    @Inject
    private MedicalAidService medicalAidService;
    @Inject
    private BaseService baseService;
    @Inject
    private SysSignatureService sysSignatureService;

    @At("")
    @Ok("beetl:/platform/diseaseaid/medical/review/vcr.html")
    @RequiresPermissions("fw.medicalAid.review.vcr")
    public void index() {

    }

    @At
    @ViReturn
    public Object pageData(String unionId, String unitId, String audit, Integer type, Integer year, String searchName, String searchKeyword, int pageNumber, int pageSize, String pageOrderName, String pageOrderBy) {
        Sql sql = Sqls.create("""
                SELECT
                	med.*,
                	u.loginname,
                	s.state_name,
                	s.state_color,\s
                	type.typeName\s
                FROM
                	`medicalaid` med
                	LEFT JOIN sys_user u ON med.user_id = u.id
                	LEFT JOIN sys_unit un ON u.unitid = un.id
                	LEFT JOIN medicalaid_disease_type type ON type.typeCode = med.disease_type_code
                	LEFT JOIN state s ON med.state_id = s.state_id $condition""");
        Cnd cnd = Cnd.NEW();
        // Only applications whose state_id is at least 400 are listed, so earlier-stage
        // applications never appear here.
        cnd.and("med.state_id", ">=", 400);
        Vi.cndPlus(cnd, "med.year", "=", year);
        Vi.cndPlus(cnd, "med.type", "=", type);
        Vi.cndPlus(cnd, "un.unionid", "=", unionId);
        Vi.cndPlus(cnd, "un.id", "=", unitId);
        // The audit value "1" applies no reviewer filter. "2" keeps rows that already have a
        // vice-chairman reviewer (IS NOT NULL). Any other value keeps only rows without one.
        if(!audit.equals("1"))
            cnd.and("med.vice_chairman_reviewer", audit.equals("2") ? "IS NOT" : "IS", null);
        // The search column is placed into the SQL only when both search values are non-blank and
        // the name passes Vi.isColumnName.
        if (Vi.isNotBlank(searchName, searchKeyword) && Vi.isColumnName(searchName)) {
            cnd.where().andLike(searchName, searchKeyword);
        }
        if (Vi.isNotBlank(pageOrderName, pageOrderBy) && Vi.isColumnName(pageOrderName)) {
            cnd.orderBy(pageOrderName, pageOrderBy);
        } else {
            // The default order is lowest state first, then newest application time, then type
            // descending.
            cnd.asc("state_id").desc("med.apply_time").desc("med.type");
        }
        sql.setCondition(cnd);
        return medicalAidService.listPageMap(pageNumber, pageSize, sql);
    }

    @At
    @ViReturn
    public Object doReview(String id, String idea, String sign, Boolean flag) {
        // A true flag moves the application to state 500 and a false one to 450. The reviewer is
        // the id property of the current Shiro principal.
        MedicalAid aid = medicalAidService.fetch(id);
        aid.setState_id(flag ? "500" : "450");
        aid.setVice_chairman_reviewer(ShiroUtil.getPrincipalProperty("id").toString());
        aid.setVice_chairman_review_time(DateUtil.getDate());
        aid.setVice_chairman_review_idea(idea);
        // A non-blank sign is stored as a new Sys_signature row and its generated id is linked. A
        // blank sign leaves any earlier signature id untouched.
        if (Strings.isNotBlank(sign)) {
            aid.setVice_chairman_review_signature(sysSignatureService.insert(new Sys_signature(sign)).getId());
        }
        medicalAidService.doEdit(aid);
        return null;
    }

    @At
    @ViReturn
    public Object doBatchReview(@Param("ids") String[] ids, String idea, String sign, Boolean flag) {
        // The whole loop runs in one Nutz transaction, so a failure on any id rolls back every
        // edit and signature insert made before it. Each application gets its own copy of the
        // signature row.
        Trans.exec(() -> {
            for (String id : ids) {
                MedicalAid aid = medicalAidService.fetch(id);
                aid.setState_id(flag ? "500" : "450");
                aid.setVice_chairman_reviewer(ShiroUtil.getPrincipalProperty("id").toString());
                aid.setVice_chairman_review_time(DateUtil.getDate());
                aid.setVice_chairman_review_idea(idea);
                if (Strings.isNotBlank(sign)) {
                    aid.setVice_chairman_review_signature(sysSignatureService.insert(new Sys_signature(sign)).getId());
                }
                medicalAidService.doEdit(aid);
            }
        });
        return null;
    }
}
