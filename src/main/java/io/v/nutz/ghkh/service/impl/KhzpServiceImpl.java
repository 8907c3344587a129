/*
 * Nutz IoC bean that gives Kh_zp the generic ViServiceImpl operations with nothing added.
 */
package io.v.nutz.ghkh.service.impl;

import io.v.nutz.ghkh.model.Kh_zp;
import io.v.nutz.ghkh.service.KhzpService;
import io.v.nutz.service.impl.ViServiceImpl;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

/**
 * The container injects its bean named dao as the constructor argument.
 */
@IocBean(args = {"refer:dao"})
public class KhzpServiceImpl extends ViServiceImpl<Kh_zp> implements KhzpService {

    public KhzpServiceImpl(Dao dao) {
        super(dao);
    }
}
