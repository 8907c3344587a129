/*
 * Nutz IoC bean that gives child work entries the generic ViServiceImpl operations with nothing
 * added.
 */
package io.v.nutz.hd.services.impl;

import io.v.nutz.hd.models.Hd_ca_sbxx;
import io.v.nutz.hd.services.HdCasbxxService;
import io.v.nutz.service.impl.ViServiceImpl;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

/**
 * The container passes its bean named dao to the constructor.
 */
@IocBean(args = {"refer:dao"})
public class HdCasbxxServiceImpl extends ViServiceImpl<Hd_ca_sbxx> implements HdCasbxxService {
    public HdCasbxxServiceImpl(Dao dao) {
        super(dao);
    }
}
