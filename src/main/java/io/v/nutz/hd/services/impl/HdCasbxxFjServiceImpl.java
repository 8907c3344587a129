/*
 * Nutz IoC bean that gives child work attachments the generic ViServiceImpl operations with
 * nothing added.
 */
package io.v.nutz.hd.services.impl;

import io.v.nutz.hd.models.Hd_ca_sbxx_fj;
import io.v.nutz.hd.services.HdCasbxxFjService;
import io.v.nutz.service.impl.ViServiceImpl;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

/**
 * The container passes its bean named dao to the constructor.
 */
@IocBean(args = {"refer:dao"})
public class HdCasbxxFjServiceImpl extends ViServiceImpl<Hd_ca_sbxx_fj> implements HdCasbxxFjService {
    public HdCasbxxFjServiceImpl(Dao dao) {
        super(dao);
    }
}
