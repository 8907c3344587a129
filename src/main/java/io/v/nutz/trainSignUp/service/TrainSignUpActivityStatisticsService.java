/*
 * Declares the statistics queries that sit on top of the generic ViService for TrainSignUpUser,
 * keyed by an activity id or a course id, with every list returned as NutMap rows whose keys the
 * implementation sets.
 */
package io.v.nutz.trainSignUp.service;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.modules.models.PageForm;
import io.v.nutz.service.ViService;
import io.v.nutz.trainSignUp.models.TrainSignUpUser;

import java.util.List;
import java.util.Map;

import org.nutz.lang.util.NutMap;

/**
 * 培训报名活动的统计：课程报名人数、报名人员、移动端报名项、签到情况
 */
public interface TrainSignUpActivityStatisticsService extends ViService<TrainSignUpUser> {

    /**
     * Returns one page for the activity, sized and positioned as the PageForm asks.
     */
    Pagination pageData(PageForm pageForm, String activityId);

    List<NutMap> registerUserList(String courseId);

    List<NutMap> getTaleColumnInfo(String courseId);

    /**
     * Overloads the one-argument registerUserList with four more strings, and callers pick the
     * version by argument count.
     */
    List<NutMap> registerUserList(String courseId, String unionId, String unitId, String searchName, String searchKeyword);

    Map<String, List<NutMap>> getSignInfo(String courseId);

    List<NutMap> baoMingUserList(String activityId);
}
