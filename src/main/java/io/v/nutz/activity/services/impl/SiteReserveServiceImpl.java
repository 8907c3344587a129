/*
 * Provides ActivitySiteReserve data access. The dao bean named by refer:dao is handed to
 * ViServiceImpl, and this class adds no methods.
 */
package io.v.nutz.activity.services.impl;

import io.v.nutz.activity.models.ActivitySiteReserve;
import io.v.nutz.activity.services.SiteReserveService;
import io.v.nutz.service.impl.ViServiceImpl;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class SiteReserveServiceImpl extends ViServiceImpl<ActivitySiteReserve> implements SiteReserveService {
    public SiteReserveServiceImpl(Dao dao) {
        super(dao);
    }
}
