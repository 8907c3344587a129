/*
 * Service for ActivityBx entities, built by the Ioc container with the dao bean; all its behaviour
 * comes from ViServiceImpl.
 */
package io.v.nutz.jf.service.impl;

import io.v.nutz.jf.model.ActivityBx;
import io.v.nutz.jf.service.ActivityBxService;
import io.v.nutz.service.impl.ViServiceImpl;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class ActivityBxServiceImpl extends ViServiceImpl<ActivityBx> implements ActivityBxService {
    public ActivityBxServiceImpl(Dao dao) {
        super(dao);
    }
}
