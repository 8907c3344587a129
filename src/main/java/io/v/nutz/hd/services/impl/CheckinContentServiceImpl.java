/*
 * Nutz IoC bean that gives check-in content rows the generic ViServiceImpl operations with nothing
 * added.
 */
package io.v.nutz.hd.services.impl;

import io.v.nutz.hd.models.HdCheckinContent;
import io.v.nutz.hd.services.CheckinContentService;
import io.v.nutz.service.impl.ViServiceImpl;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

/**
 * The container passes its bean named dao to the constructor.
 */
@IocBean(args = {"refer:dao"})
public class CheckinContentServiceImpl extends ViServiceImpl<HdCheckinContent> implements CheckinContentService {
    public CheckinContentServiceImpl(Dao dao) {
        super(dao);
    }
}
