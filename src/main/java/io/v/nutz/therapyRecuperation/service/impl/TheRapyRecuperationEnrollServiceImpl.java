/*
 * Enroll service on the Nutz dao. enrollPageData turns the year, union and search form into
 * conditions and passes them to mySignUpPageData, which adds the type filter and the ordering and
 * pages a join of enrolls with their lines. validSignUpInfo allows one sign-up per person per line
 * year and caps a line at its quota, leaving out the enroll being edited. doSignUpForLine fills
 * the applicant fields from the Shiro session and inserts.
 */
package io.v.nutz.therapyRecuperation.service.impl;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.base.utils.Vi;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.sys.models.Sys_union;
import io.v.nutz.therapyRecuperation.model.TheRapyRecuperationEnroll;
import io.v.nutz.therapyRecuperation.model.TheRapyRecuperationLine;
import io.v.nutz.therapyRecuperation.service.TheRapyRecuperationEnrollService;
import io.v.nutz.util.ShiroUtil;

import java.util.Date;
import java.util.Map;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;

/**
 * refer:dao makes the IoC container pass the dao bean to the constructor below.
 */
@IocBean(args = {"refer:dao"})
public class TheRapyRecuperationEnrollServiceImpl extends ViServiceImpl<TheRapyRecuperationEnroll> implements TheRapyRecuperationEnrollService {
    public TheRapyRecuperationEnrollServiceImpl(Dao dao) {
        super(dao);
    }

    @Override
    public Pagination enrollPageData(PageForm pageForm, Integer year, String unionId, int theRapyRecuperationType) {
        Cnd cnd = Cnd.NEW();
        // andEX leaves out a condition whose value is null or empty, so a null year or blank union
        // lists every year or union.
        cnd.andEX("line.`year`", "=", year);
        cnd.andEX("e.takePartInUnionId", "=", unionId);
        // The search name is put into the SQL as a column name, so it is used only when it is made
        // of word characters, dots and backticks, such as e.userName.
        if (Strings.isNotBlank(pageForm.getSearchKeyword()) && Strings.isNotBlank(pageForm.getSearchName())
                && pageForm.getSearchName().matches("[\\w.`]+")) {
            cnd.and(Cnd.likeEX(pageForm.getSearchName(), pageForm.getSearchKeyword()));
        }
        return mySignUpPageData(pageForm, cnd, theRapyRecuperationType);
    }

    @Override
    public Pagination mySignUpPageData(PageForm pageForm, Cnd cnd, int theRapyRecuperationType) {
        // $condition is replaced by the Cnd's WHERE and ORDER BY; the LEFT JOIN keeps enrolls
        // whose line is missing, with null line columns.
        Sql sql = Sqls.create("""
                SELECT line.lineName, line.regionalNature, line.`year`, e.*
                FROM the_rapy_recuperation_enroll e
                    LEFT JOIN the_rapy_recuperation_line line ON line.id = e.takePartInLineId
                $condition
                """);
        // Added here, so the Cnd passed in by the caller is changed as well.
        cnd.and("e.theRapyRecuperationType", "=", theRapyRecuperationType);
        cnd.desc("e.signUpTime");
        sql.setCondition(cnd);
        // Each row comes back as a map of column to value, not as an entity.
        return listPageMap(pageForm.getPageNumber(), pageForm.getPageSize(), sql);
    }

    @Override
    public Map<Boolean, String> validSignUpInfo(String loginName, TheRapyRecuperationEnroll enroll) {
        // A missing or null line id ends here with the not-found reason.
        TheRapyRecuperationLine line = dao().fetch(TheRapyRecuperationLine.class, enroll.getTakePartInLineId());
        if (line == null) {
            return Map.of(false, "线路不存在");
        }
        // Counts this login's enrolls on any line of the same year, leaving out this enroll
        // itself. A new enroll has no id, and sNull turns that into an empty string, which matches
        // no stored uuid, so nothing is left out.
        Sql sameYear = Sqls.create("""
                SELECT COUNT(1) FROM the_rapy_recuperation_enroll e
                    JOIN the_rapy_recuperation_line line ON line.id = e.takePartInLineId
                WHERE e.loginName = @loginName AND line.`year` = @year AND e.id <> @id
                """).setParam("loginName", loginName).setParam("year", line.getYear())
                .setParam("id", Strings.sNull(enroll.getId()));
        sameYear.setCallback(Sqls.callback.integer());
        // Any other enroll in that year, e.g. a count of 1, refuses the sign-up.
        if (dao().execute(sameYear).getInt() > 0) {
            return Map.of(false, "您今年已经报名过疗休养");
        }
        // Other enrolls on the line are counted against the quota. With peopleNumber 30: 30 others
        // means full; when editing, the enroll's own row is left out, so 29 others lets it stay.
        if (line.getPeopleNumber() != null && count(Cnd.where("takePartInLineId", "=", line.getId())
                .and("id", "<>", Strings.sNull(enroll.getId()))) >= line.getPeopleNumber()) {
            return Map.of(false, "线路名额已满");
        }
        return Map.of(true, "");
    }

    @Override
    public void doSignUpForLine(TheRapyRecuperationEnroll enroll) {
        // Applicant fields are always overwritten from the session, whatever the caller put in
        // them.
        enroll.setLoginName((String) ShiroUtil.getPrincipalProperty("loginname"));
        enroll.setUserName((String) ShiroUtil.getPrincipalProperty("username"));
        enroll.setSelfUnitId(ShiroUtil.getUnitId());
        enroll.setSelfUnionId((String) ShiroUtil.getPrincipalProperty("unionid"));
        Sys_union union = Vi.getUnion();
        enroll.setUnionName(union == null ? null : union.getUnionname());
        enroll.setSignUpTime(new Date());
        // The insert triggers the uuid() that fills the id.
        insert(enroll);
    }

    @Override
    public void updateSignUpLine(TheRapyRecuperationEnroll enroll) {
        // Only non-null fields are written, so fields left null keep their stored values.
        updateIgnoreNull(enroll);
    }

    @Override
    public TheRapyRecuperationEnroll findSignUpInfoById(String id) {
        return fetch(id);
    }

    @Override
    public void deleteMyEnrollInfoById(String id) {
        // The login filter makes another user's id match no row, and nothing is deleted.
        clear(Cnd.where("id", "=", id).and("loginName", "=", ShiroUtil.getPrincipalProperty("loginname")));
    }
}
