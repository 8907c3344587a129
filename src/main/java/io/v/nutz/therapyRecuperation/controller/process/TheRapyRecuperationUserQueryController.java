/*
 * Paged enrollment report under /platform/theRapyRecuperation/user/query, guarded by the
 * TheRapyUserQuery permission, together with the page that shows it. Each row joins the enrollment
 * to its line and travel agency and carries a count of relative companions. Unlike the union
 * reports, it spans a year range and is not limited to one regional nature. Optional filters are
 * dropped by andEX when blank, and the result is paged through baseService.listPageMap.
 */
package io.v.nutz.therapyRecuperation.controller.process;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.service.BaseService;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.therapyRecuperation.constant.TheRapyRecuperationState;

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

import java.util.regex.Pattern;

@IocBean
@At("/platform/theRapyRecuperation/user/query")
@Ok("json:full")
public class TheRapyRecuperationUserQueryController {
    /**
     * Same column-name test as the union report: word characters, dots and backticks only,
     * guarding the search column put into the LIKE condition.
     */
    private static final Pattern COLUMN_NAME = Pattern.compile("[\\w.`]+");

    @Inject
    private BaseService baseService;

    private static boolean isColumnName(String name) {
        return COLUMN_NAME.matcher(name).matches();
    }

    @At("")
    @Ok("beetl:/platform/theRapyRecuperation/process/TheRapyUserQuery.html")
    @RequiresPermissions("theRapyRecuperation.TheRapyUserQuery")
    public void index() {

    }

    @At
    @ViReturn
    @RequiresAuthentication
    @RequiresPermissions("theRapyRecuperation.TheRapyUserQuery")
    public Object pageData(PageForm pageForm, Integer startYear, Integer endYear,
                       String unionId, String unitId, String takePartInLineId) {
        Cnd cnd = Cnd.NEW();
        Sql sql = Sqls.create("""
                      SELECT
                      	line.regionalNature,
                      	lxs.travelAgencyName,
                      	line.lineName,
                      	enroll.*,
                      	( SELECT COUNT( 1 ) FROM the_rapy_recuperation_enroll_companion WHERE trreId = enroll.id AND relation = '亲属' ) isFamily
                      FROM
                      	`the_rapy_recuperation_enroll` enroll
                      	LEFT JOIN the_rapy_recuperation_line line ON line.id = enroll.takePartInLineId
                      	LEFT JOIN the_rapy_recuperation_travel_agency lxs ON lxs.id = line.travelAgencyId
                      $condition
                """);
        // The keyword search is applied only when both parts are non-blank and the name is a plain
        // column reference; otherwise it is skipped.
        if (Strings.isNotBlank(pageForm.getSearchKeyword()) && Strings.isNotBlank(pageForm.getSearchName())
                && isColumnName(pageForm.getSearchName())) {
            cnd.and(Cnd.likeEX(pageForm.getSearchName(), pageForm.getSearchKeyword()));
        }
        // Cnd.exps groups the two state tests, so the OR covers only them and rows that are passed
        // or have no state are ANDed with the other filters.
        cnd.and(Cnd.exps("enroll.stateId", "=", TheRapyRecuperationState.PASS)
                .or("enroll.stateId", "is", null));
        // Both year bounds are inclusive, and each is dropped when null, so startYear alone gives
        // a range open at the top.
        cnd.andEX("line.`year`", ">=", startYear);
        cnd.andEX("line.`year`", "<=", endYear);
        cnd.andEX("enroll.selfUnionId", "=", unionId);
        cnd.andEX("enroll.selfUnitId", "=", unitId);
        cnd.andEX("enroll.takePartInLineId", "=", takePartInLineId);
        // Sorts by union name, descending, after all filters have been set.
        cnd.desc("enroll.unionName");
        sql.setCondition(cnd);

        return baseService.listPageMap(pageForm.getPageNumber(), pageForm.getPageSize(), sql);
    }


}
