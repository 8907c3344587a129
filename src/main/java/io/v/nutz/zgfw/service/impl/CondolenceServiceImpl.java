/*
 * Binds the generic ViServiceImpl to Condolence and registers it as an IoC bean that implements
 * CondolenceService.
 */
package io.v.nutz.zgfw.service.impl;

import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.zgfw.model.condolence.Condolence;
import io.v.nutz.zgfw.service.CondolenceService;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

/**
 * The IoC passes the bean named dao as the constructor's only argument.
 */
@IocBean(args = {"refer:dao"})
public class CondolenceServiceImpl extends ViServiceImpl<Condolence> implements CondolenceService {
    public CondolenceServiceImpl(Dao dao) {
        super(dao);
    }
}
