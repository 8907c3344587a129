package io.v.nutz.trainSignUp.service;

import io.v.nutz.service.ViService;
import io.v.nutz.trainSignUp.models.TrainSignUpCourse;

/**
 * 培训报名活动：活动的课程及其报名
 */
public interface TrainSignUpActivityService extends ViService<TrainSignUpCourse> {
}
