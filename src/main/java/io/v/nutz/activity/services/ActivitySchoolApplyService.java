package io.v.nutz.activity.services;

import io.v.nutz.activity.models.ActivitySchoolApply;
import io.v.nutz.service.ViService;

import java.util.List;

/** 学校体育联赛报名 */
public interface ActivitySchoolApplyService extends ViService<ActivitySchoolApply> {

    /** 以 applies 替换某活动工会在某活动某项目下同一获奖方式（awardsMode）的报名 */
    void doApplies(String activityId, String activityUnionId, String eventId, List<ActivitySchoolApply> applies);
}
