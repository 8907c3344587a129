/*
 * Provides ActivitySchool data access. The dao bean named by refer:dao goes to the constructor and
 * on to ViServiceImpl, and this class adds no methods.
 */
package io.v.nutz.activity.services.impl;

import io.v.nutz.activity.models.ActivitySchool;
import io.v.nutz.activity.services.ActivitySchoolService;
import io.v.nutz.service.impl.ViServiceImpl;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class ActivitySchoolServiceImpl extends ViServiceImpl<ActivitySchool> implements ActivitySchoolService {
    public ActivitySchoolServiceImpl(Dao dao) {
        super(dao);
    }
}
