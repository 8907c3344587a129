/*
 * Service for Hd_wm_bgi entities, built by the Ioc container with the dao bean; all behaviour
 * comes from ViServiceImpl.
 */
package io.v.nutz.hd.services.impl;

import io.v.nutz.hd.models.Hd_wm_bgi;
import io.v.nutz.hd.services.HdWmBgiService;
import io.v.nutz.service.impl.ViServiceImpl;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class HdWmBgiServiceImpl extends ViServiceImpl<Hd_wm_bgi> implements HdWmBgiService {
    public HdWmBgiServiceImpl(Dao dao) {
        super(dao);
    }
}
