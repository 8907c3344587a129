/*
 * Binds the generic ViServiceImpl to TrainSignUpCourse and registers it as an IoC bean that
 * implements TrainSignUpActivityService.
 */
package io.v.nutz.trainSignUp.service.impl;

import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.trainSignUp.models.TrainSignUpCourse;
import io.v.nutz.trainSignUp.service.TrainSignUpActivityService;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

/**
 * The IoC passes the bean named dao as the constructor's only argument.
 */
@IocBean(args = {"refer:dao"})
public class TrainSignUpActivityServiceImpl extends ViServiceImpl<TrainSignUpCourse> implements TrainSignUpActivityService {
    public TrainSignUpActivityServiceImpl(Dao dao) {
        super(dao);
    }
}
