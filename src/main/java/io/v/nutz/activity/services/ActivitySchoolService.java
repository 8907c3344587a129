package io.v.nutz.activity.services;

import io.v.nutz.activity.models.ActivitySchool;
import io.v.nutz.service.ViService;

/** 学校体育联赛活动 */
public interface ActivitySchoolService extends ViService<ActivitySchool> {
}
