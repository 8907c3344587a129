/*
 * Provides ActivitySiteInfo data access. The dao bean named by refer:dao is handed to
 * ViServiceImpl, and this class adds no methods.
 */
package io.v.nutz.activity.services.impl;

import io.v.nutz.activity.models.ActivitySiteInfo;
import io.v.nutz.activity.services.SiteInfoService;
import io.v.nutz.service.impl.ViServiceImpl;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class SiteInfoServiceImpl extends ViServiceImpl<ActivitySiteInfo> implements SiteInfoService {
    public SiteInfoServiceImpl(Dao dao) {
        super(dao);
    }
}
