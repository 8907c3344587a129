/*
 * Nutz IoC bean that gives Kh_xghsh the generic ViServiceImpl data operations and adds none of its
 * own.
 */
package io.v.nutz.ghkh.service.impl;

import io.v.nutz.ghkh.model.Kh_xghsh;
import io.v.nutz.ghkh.service.KhXghshService;
import io.v.nutz.service.impl.ViServiceImpl;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

/**
 * refer:dao makes the container pass its bean named dao to the constructor.
 */
@IocBean(args = {"refer:dao"})
public class KhXghshServiceImpl extends ViServiceImpl<Kh_xghsh> implements KhXghshService {

    public KhXghshServiceImpl(Dao dao) {
        super(dao);
    }
}
