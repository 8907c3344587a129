/*
 * Authenticated JSON endpoints under /platform/theRapyRecuperation/line/enroll for a user's
 * recuperation enrollments: paged listing, sign-up (create or update), lookup by id, the user's
 * own enrollments with filters, pre-validation, deletion and a cancel-deadline check. Most of the
 * work is done by enrollService. Through dao, the controller reads the line and union-selection
 * records that decide which rules apply. The current user's loginname comes from the Shiro
 * principal and is used by validation and by the own-enrollments filter.
 */
package io.v.nutz.therapyRecuperation.controller.process;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;
import cn.wizzer.framework.base.Result;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.therapyRecuperation.constant.TheRapyRecuperationLineCreateMode;
import io.v.nutz.therapyRecuperation.constant.TheRapyRecuperationProvinceType;
import io.v.nutz.therapyRecuperation.constant.TheRapyRecuperationSignUpMode;
import io.v.nutz.therapyRecuperation.constant.TheRapyRecuperationType;
import io.v.nutz.therapyRecuperation.model.TheRapyRecuperationEnroll;
import io.v.nutz.therapyRecuperation.model.TheRapyRecuperationLine;
import io.v.nutz.therapyRecuperation.model.TheRapyRecuperationLineUnionSelect;
import io.v.nutz.therapyRecuperation.service.TheRapyRecuperationCommonService;
import io.v.nutz.therapyRecuperation.service.TheRapyRecuperationEnrollService;
import io.v.nutz.therapyRecuperation.service.TheRapyRecuperationLineService;
import io.v.nutz.therapyRecuperation.service.TheRapyRecuperationTravelAgencyService;
import io.v.nutz.util.ShiroUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.POST;
import org.nutz.mvc.annotation.Param;

@IocBean
@At("/platform/theRapyRecuperation/line/enroll")
@Ok("json:full")
public class TheRapyRecuperationEnrollController {

    @Inject
    private Dao dao;

    @Inject
    private TheRapyRecuperationEnrollService enrollService;

    @Inject
    private TheRapyRecuperationTravelAgencyService travelAgencyService;

    @Inject
    private TheRapyRecuperationCommonService commonService;

    /**
     * Groups the in-province and out-of-province line type values. The double-brace form fills
     * each list once, in an anonymous ArrayList subclass, when the class loads.
     */
    static List<Integer> lineValues = new ArrayList<>() {
        {
            add(TheRapyRecuperationType.provinceInLine.getValue());
            add(TheRapyRecuperationType.provinceOutLine.getValue());
        }
    };
    static List<Integer> travelAgencies = new ArrayList<>() {
        {
            add(TheRapyRecuperationType.provinceInTravelAgency.getValue());
        }
    };

    static List<Integer> schoolFreeValues = new ArrayList<>() {{
        add(TheRapyRecuperationType.schoolFree.getValue());
    }};

    @Inject
    private TheRapyRecuperationLineService lineService;

    @At
    @POST
    @ViReturn
    @RequiresAuthentication
    public Object pageData(PageForm pageForm, Integer year, String unionId, int theRapyRecuperationType) {
        return enrollService.enrollPageData(pageForm, year, unionId, theRapyRecuperationType);
    }


    @At
    @POST
    @ViReturn
    @RequiresAuthentication
    public Object doSignUpForLine(@Param("enroll") TheRapyRecuperationEnroll enrollInfo) {
        // The line is loaded from the enrollment's takePartInLineId, and only out-of-province
        // lines go through the service's sign-up validation. In-province sign-ups skip it.
        TheRapyRecuperationLine lineInfo = dao.fetch(TheRapyRecuperationLine.class, enrollInfo.getTakePartInLineId());
        if (lineInfo.getRegionalNature().equals(TheRapyRecuperationProvinceType.provinceOut.getValue())) {
            //判断当前信息是否符合报名的条件
            Map<Boolean, String> validResult
                    = enrollService.validSignUpInfo((String) ShiroUtil.getPrincipalProperty("loginname"), enrollInfo);
            // The validation map marks a rejection with the key false, whose value is the message
            // returned to the client.
            if (validResult.containsKey(false)) {
                return Result.error(validResult.get(false));
            }
        }
        // A blank id means a new sign-up, and any other id updates the existing enrollment.
        if (StrUtil.isBlank(enrollInfo.getId())) {
            enrollService.doSignUpForLine(enrollInfo);
        } else {
            enrollService.updateSignUpLine(enrollInfo);
        }
        return null;
    }

    /**
     * 根据Id来查询报名信息
     *
     * @return
     */
    @At("/findSignUpInfoById/?")
    @POST
    @ViReturn
    @RequiresAuthentication
    public Object findSignUpInfoById(String id) {
        return enrollService.findSignUpInfoById(id);

    }


    @At
    @POST
    @ViReturn
    @RequiresAuthentication
    public Object mySignUpPageData(PageForm pageForm, Integer year, int theRapyRecuperationType, Integer auditStateId, int signUpStateId) {
        // The list is always restricted to the current user's loginname. andEX drops year and
        // auditStateId when they are null, so those filters are optional.
        Cnd cnd = Cnd.NEW();
        cnd.and("e.loginName", "=", ShiroUtil.getPrincipalProperty("loginname"));
        cnd.andEX("line.`year`", "=", year);
        cnd.andEX("e.stateId", "=", auditStateId);
        // Only 2 adds a filter (isTakePartIn = 1). Values 1, 3 and any others add none, so for
        // example 3 returns the same rows as 1.
        switch (signUpStateId) {
            case 2:
                cnd.and("e.isTakePartIn", "=", 1);
                break;
            case 1:
            case 3:
                break;
            default:
        }
        return enrollService.mySignUpPageData(pageForm, cnd, theRapyRecuperationType);
    }

    @At("/validSignUpInfo")
    @POST
    @ViReturn
    @RequiresAuthentication
    public Object validSignUpInfo(@Param("enroll") TheRapyRecuperationEnroll enrollInfo) {
        // Line id and union id are required before the service is called. Unlike doSignUpForLine,
        // this endpoint validates whatever the line's regional nature.
        if (StrUtil.isBlank(enrollInfo.getTakePartInLineId())) {
            return Result.error("线路信息不能为空");
        }
        if (StrUtil.isBlank(enrollInfo.getTakePartInUnionId())) {
            return Result.error("线路所属工会信息不能为空");
        }
        Map<Boolean, String> resultMap
                = enrollService.validSignUpInfo((String) ShiroUtil.getPrincipalProperty("loginname"), enrollInfo);
        if (resultMap.containsKey(false)) {
            return Result.error(resultMap.get(false));
        }
        return Result.success();
    }

    @At("/doDeleteMyEnrollInfoById/?")
    @POST
    @ViReturn
    @RequiresAuthentication
    public Object doDeleteMyEnrollInfoById(String id) {
        // Deletion is left to the service; the change-deadline rule is checked by the separate
        // canDelete endpoint.
        enrollService.deleteMyEnrollInfoById(id);
        return null;
    }


    @At("/canDelete/?")
    @POST
    @ViReturn
    @RequiresAuthentication
    public Object canDelete(String id) {
        TheRapyRecuperationEnroll enroll = dao.fetch(TheRapyRecuperationEnroll.class, id);
        TheRapyRecuperationLine lineInfo
                = dao.fetch(TheRapyRecuperationLine.class, enroll.getTakePartInLineId());
        Date changeEndTime = null;
        // For school-created lines with union sign-up mode, the deadline comes from the per-union
        // selection row matching the enrollment's line and union; in all other cases it is the
        // line's own changeEndTime.
        if (lineInfo.getCreateMode() == TheRapyRecuperationLineCreateMode.SCHOOL.getValue()
                && lineInfo.getSignUpMode() == TheRapyRecuperationSignUpMode.UNION.getValue()) {
            TheRapyRecuperationLineUnionSelect selfUnionSelInfo = dao.fetch(TheRapyRecuperationLineUnionSelect.class,
                    Cnd.where("lineId", "=", enroll.getTakePartInLineId()).and("unionId", "=", enroll.getTakePartInUnionId()));
            changeEndTime = selfUnionSelInfo.getChangeEndTime();
        } else {
            changeEndTime = lineInfo.getChangeEndTime();
        }
        // Compare returns > 0 only when now is later than the deadline. For a deadline of 10:00, a
        // request at 10:01 is refused, while one at exactly 10:00 returns null.
        if (DateUtil.compare(new Date(), changeEndTime) > 0) {
            return Result.error("抱歉，当前时间已经不能取消");
        }
        return null;
    }
}
