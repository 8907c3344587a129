/*
 * Service for Hd_wm_sbxx_fj entities, built by the Ioc container with the dao bean; all its
 * behaviour comes from ViServiceImpl.
 */
package io.v.nutz.hd.services.impl;

import io.v.nutz.hd.models.Hd_wm_sbxx_fj;
import io.v.nutz.hd.services.HdWmsbxxfjService;
import io.v.nutz.service.impl.ViServiceImpl;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class HdWmsbxxfjServiceImpl extends ViServiceImpl<Hd_wm_sbxx_fj> implements HdWmsbxxfjService {
    public HdWmsbxxfjServiceImpl(Dao dao) {
        super(dao);
    }
}
