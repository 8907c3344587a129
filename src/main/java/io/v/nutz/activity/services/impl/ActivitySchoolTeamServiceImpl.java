/*
 * Provides ActivitySchoolTeam data access. The dao bean named by refer:dao goes to the constructor
 * and on to ViServiceImpl, and this class adds no methods.
 */
package io.v.nutz.activity.services.impl;

import io.v.nutz.activity.models.ActivitySchoolTeam;
import io.v.nutz.activity.services.ActivitySchoolTeamService;
import io.v.nutz.service.impl.ViServiceImpl;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class ActivitySchoolTeamServiceImpl extends ViServiceImpl<ActivitySchoolTeam> implements ActivitySchoolTeamService {
    public ActivitySchoolTeamServiceImpl(Dao dao) {
        super(dao);
    }
}
