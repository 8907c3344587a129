/*
 * Service for Hd_wm_xx entities, built by the Ioc container with the dao bean; all behaviour comes
 * from ViServiceImpl.
 */
package io.v.nutz.hd.services.impl;

import io.v.nutz.hd.models.Hd_wm_xx;
import io.v.nutz.hd.services.HdWmxxService;
import io.v.nutz.service.impl.ViServiceImpl;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class HdWmxxServiceImpl extends ViServiceImpl<Hd_wm_xx> implements HdWmxxService {
    public HdWmxxServiceImpl(Dao dao) {
        super(dao);
    }
}
