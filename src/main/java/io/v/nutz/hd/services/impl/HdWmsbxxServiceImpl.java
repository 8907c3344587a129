/*
 * Service for Hd_wm_sbxx entities, built by the Ioc container with the dao bean; all its behaviour
 * comes from ViServiceImpl.
 */
package io.v.nutz.hd.services.impl;

import io.v.nutz.hd.models.Hd_wm_sbxx;
import io.v.nutz.hd.services.HdWmsbxxService;
import io.v.nutz.service.impl.ViServiceImpl;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class HdWmsbxxServiceImpl extends ViServiceImpl<Hd_wm_sbxx> implements HdWmsbxxService {
    public HdWmsbxxServiceImpl(Dao dao) {
        super(dao);
    }
}
