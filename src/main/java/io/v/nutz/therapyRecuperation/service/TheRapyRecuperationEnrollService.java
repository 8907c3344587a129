/*
 * Enroll operations on top of the generic ViService ones: paged listings by type, a sign-up check
 * that returns a single-entry map of allowed flag to reason, and create, update, fetch and
 * owner-limited delete.
 */
package io.v.nutz.therapyRecuperation.service;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.modules.models.PageForm;
import io.v.nutz.service.ViService;
import io.v.nutz.therapyRecuperation.model.TheRapyRecuperationEnroll;

import java.util.Map;

import org.nutz.dao.Cnd;

public interface TheRapyRecuperationEnrollService extends ViService<TheRapyRecuperationEnroll> {

    /** 某类疗休养的报名，可按线路年度、线路所属工会筛选 */
    Pagination enrollPageData(PageForm pageForm, Integer year, String unionId, int theRapyRecuperationType);

    /** 当前用户的报名（条件里用 e. 指报名表） */
    Pagination mySignUpPageData(PageForm pageForm, Cnd cnd, int theRapyRecuperationType);

    /** 是否可以报名该线路：false 对应不能报名的原因 */
    Map<Boolean, String> validSignUpInfo(String loginName, TheRapyRecuperationEnroll enroll);

    /**
     * Fills the applicant fields from the current login and inserts; it performs no validity check
     * itself.
     */
    void doSignUpForLine(TheRapyRecuperationEnroll enroll);

    void updateSignUpLine(TheRapyRecuperationEnroll enroll);

    TheRapyRecuperationEnroll findSignUpInfoById(String id);

    /**
     * Deletes only when the row belongs to the current login.
     */
    void deleteMyEnrollInfoById(String id);
}
