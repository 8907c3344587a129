/*
 * Service for Hd_wm_zplb entities, built by the Ioc container with the dao bean; all its behaviour
 * comes from ViServiceImpl.
 */
package io.v.nutz.hd.services.impl;

import io.v.nutz.hd.models.Hd_wm_zplb;
import io.v.nutz.hd.services.HdWmZplbService;
import io.v.nutz.service.impl.ViServiceImpl;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class HdWmZplbServiceImpl extends ViServiceImpl<Hd_wm_zplb> implements HdWmZplbService {
    public HdWmZplbServiceImpl(Dao dao) {
        super(dao);
    }
}
