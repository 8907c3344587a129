/*
 * Service for Hd_wm_lb entities, built by the Ioc container with the dao bean; all behaviour comes
 * from ViServiceImpl.
 */
package io.v.nutz.hd.services.impl;

import io.v.nutz.hd.models.Hd_wm_lb;
import io.v.nutz.hd.services.HdWmLbService;
import io.v.nutz.service.impl.ViServiceImpl;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class HdWmLbServiceImpl extends ViServiceImpl<Hd_wm_lb> implements HdWmLbService {
    public HdWmLbServiceImpl(Dao dao) {
        super(dao);
    }
}
