/*
 * Nutz IoC bean that gives check-in activities the generic ViServiceImpl operations with nothing
 * added.
 */
package io.v.nutz.hd.services.impl;

import io.v.nutz.hd.models.HdCheckIn;
import io.v.nutz.hd.services.CheckinService;
import io.v.nutz.service.impl.ViServiceImpl;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

/**
 * The container injects its bean named dao here.
 */
@IocBean(args = {"refer:dao"})
public class CheckinServiceImpl extends ViServiceImpl<HdCheckIn> implements CheckinService {
    public CheckinServiceImpl(Dao dao) {
        super(dao);
    }
}
