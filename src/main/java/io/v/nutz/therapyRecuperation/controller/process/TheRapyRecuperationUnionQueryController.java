/*
 * Query endpoints under /platform/theRapyRecuperation/query, guarded by the TheRapyQuery
 * permission: a page render and two paged reports. getSwData lists union-to-line selections on
 * out-of-province lines, with travel-agency contact details and a count of passed enrollments.
 * getSnData lists enrollments on in-province lines, with a count of relative companions. Both fill
 * a $condition placeholder from a Cnd whose optional filters andEX drops when blank, and both page
 * the result through baseService.listPageMap.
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
@At("/platform/theRapyRecuperation/query")
@Ok("json:full")
public class TheRapyRecuperationUnionQueryController {
    /**
     * Allows only word characters, dots and backticks, so "enroll.`name`" passes and "a b" fails
     * on the space. The search name becomes a column in the LIKE condition, not a bound value, so
     * it must pass this test.
     */
    private static final Pattern COLUMN_NAME = Pattern.compile("[\\w.`]+");

    @Inject
    private BaseService baseService;

    private static boolean isColumnName(String name) {
        return COLUMN_NAME.matcher(name).matches();
    }

    /**
     * Renders the Beetl query page only; the data comes from the endpoints below.
     */
    @At("")
    @Ok("beetl:/platform/theRapyRecuperation/process/TheRapyQuery.html")
    @RequiresPermissions("theRapyRecuperation.TheRapyQuery")
    public void index() {

    }

    @At
    @ViReturn
    @RequiresAuthentication
    @RequiresPermissions("theRapyRecuperation.TheRapyQuery")
    public Object getSwData(PageForm pageForm, String year, String unionId, String takePartInLineId) {
        Cnd cnd = Cnd.NEW();
        // lineNum is bound through @stateId to PASS and filtered only by line id. Every union row
        // of the same line therefore shows the same total, counted across all unions.
        Sql sql = Sqls.create("""
                SELECT
                    lineun.unionId AS usUnionId,
                	un.unionname,
                	line.*,
                	lxs.travelAgencyName,
                	lxs.contact,
                	lxs.contactMobileNumber,
                	( SELECT COUNT( 1 ) FROM the_rapy_recuperation_enroll WHERE takePartInLineId = line.id and stateId=@stateId) lineNum
                FROM
                	the_rapy_recuperation_line_union_select lineun
                	LEFT JOIN `the_rapy_recuperation_line` line ON lineun.lineId = line.id
                	LEFT JOIN the_rapy_recuperation_travel_agency lxs ON line.travelAgencyId = lxs.id
                	LEFT JOIN sys_union un ON un.id = lineun.unionId
                $condition
                """).setParam("stateId", TheRapyRecuperationState.PASS);
        cnd.andEX("line.`year`", "=", year);
        cnd.andEX("lineun.unionId", "=", unionId);
        cnd.andEX("lineun.lineId", "=", takePartInLineId);

        // Limits the report to lines whose regionalNature column holds the out-of-province text,
        // and sorts by union code, descending.
        cnd.andEX("line.regionalNature", "=", "省外");
        cnd.desc("un.unioncode");
        sql.setCondition(cnd);
        return baseService.listPageMap(pageForm.getPageNumber(), pageForm.getPageSize(), sql);
    }

    @At
    @ViReturn
    @RequiresAuthentication
    @RequiresPermissions("theRapyRecuperation.TheRapyQuery")
    public Object getSnData(PageForm pageForm, String year, String unionId, String unitId, String takePartInLineId) {
        Cnd cnd = Cnd.NEW();
        // isFamily is a count, not a flag: an enrollment with two relative companions shows 2, and
        // one with none shows 0.
        Sql sql = Sqls.create("""
                         SELECT
                            line.regionalNature,
                         	line.lineName,
                         	enroll.*,
                         	( SELECT COUNT( 1 ) FROM the_rapy_recuperation_enroll_companion WHERE trreId = enroll.id AND relation = '亲属' ) isFamily
                         FROM
                         	`the_rapy_recuperation_enroll` enroll
                         	LEFT JOIN the_rapy_recuperation_line line ON line.id = enroll.takePartInLineId
                         $condition
                """);

        // The keyword search is applied only when both name and keyword are non-blank and the name
        // passes the column pattern; otherwise it is ignored without an error.
        if (Strings.isNotBlank(pageForm.getSearchKeyword()) && Strings.isNotBlank(pageForm.getSearchName())
                && isColumnName(pageForm.getSearchName())) {
            cnd.and(Cnd.likeEX(pageForm.getSearchName(), pageForm.getSearchKeyword()));
        }
        cnd.andEX("line.`year`", "=", year);
        cnd.andEX("enroll.selfUnionId", "=", unionId);
        cnd.andEX("enroll.selfUnitId", "=", unitId);
        cnd.andEX("enroll.takePartInLineId", "=", takePartInLineId);

        // Only in-province lines are listed here, and results are sorted by union name,
        // descending.
        cnd.andEX("line.regionalNature", "=", "省内");
        cnd.desc("enroll.unionName");
        sql.setCondition(cnd);

        return baseService.listPageMap(pageForm.getPageNumber(), pageForm.getPageSize(), sql);

    }
}
