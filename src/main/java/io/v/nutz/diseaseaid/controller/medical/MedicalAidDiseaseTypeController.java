/*
 * Offers list, create-or-update and delete operations for disease types through a generic
 * ViService injected by the IoC name "MedicalAidDiseaseType". Listings default to typeCode order,
 * and only column names matching isColumnName are accepted for search or sorting.
 */
package io.v.nutz.diseaseaid.controller.medical;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.diseaseaid.model.MedicalAidDiseaseType;
import io.v.nutz.service.ViService;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;

@IocBean
@Ok("json")
@RequiresAuthentication
@At("/platform/fw/medicalAid/disease/type")
public class MedicalAidDiseaseTypeController {

    @Inject("MedicalAidDiseaseType")
    private ViService<MedicalAidDiseaseType> medicalAidDiseaseTypeViService;

    @At("")
    @Ok("beetl:/platform/diseaseaid/medical/DiseaseType.html")
    @RequiresPermissions("medicalAid.disease.type")
    public void index() {
    }

    @At
    @ViReturn
    public Object pageData(String searchName, String searchKeyword, int pageNumber,
                           int pageSize, String pageOrderName, String pageOrderBy) {

        Cnd cnd = Cnd.NEW();


        // The search column is passed as a raw name, so it is used only when it passes
        // isColumnName; otherwise no filter is applied.
        if (Vi.isNotBlank(searchName, searchKeyword) && isColumnName(searchName)) {
            cnd.where().andLike(searchName, searchKeyword);
        }

        if (Vi.isNotBlank(pageOrderName, pageOrderBy) && isColumnName(pageOrderName)) {
            cnd.orderBy(pageOrderName, pageOrderBy);
        } else {
            cnd.asc("typeCode");
        }

        return medicalAidDiseaseTypeViService.listPage(pageNumber, pageSize, cnd);
    }

    /**
     * Accepts one word or word.word, for example "typeCode" but not "typeCode desc".
     */
    private static boolean isColumnName(String name) {
        return name != null && name.matches("\\w+(\\.\\w+)?");
    }


    @At
    @ViReturn
    public Object addAndModify(@Param("data") MedicalAidDiseaseType data) {
        // A blank id means a new record and is inserted; any other id updates the existing row.
        if (Strings.isBlank(data.getId()))
            medicalAidDiseaseTypeViService.insert(data);
        else
            medicalAidDiseaseTypeViService.update(data);
        return null;
    }

    @At
    @ViReturn
    public Object doDelete(String id) {
        medicalAidDiseaseTypeViService.delete(id);
        return null;
    }


    @At
    @ViReturn
    public Object findAll() {
        // Returns every disease type, unpaged, sorted by typeCode ascending.
        return medicalAidDiseaseTypeViService.query(Cnd.orderBy().asc("typeCode"));
    }


}
