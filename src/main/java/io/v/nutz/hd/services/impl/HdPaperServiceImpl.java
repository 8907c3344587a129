/*
 * Nutz IoC bean that gives quiz papers the generic ViServiceImpl operations with nothing added.
 */
package io.v.nutz.hd.services.impl;

import io.v.nutz.hd.models.Hd_papers;
import io.v.nutz.hd.services.HdPaperService;
import io.v.nutz.service.impl.ViServiceImpl;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

/**
 * The container injects its bean named dao here.
 */
@IocBean(args = {"refer:dao"})
public class HdPaperServiceImpl extends ViServiceImpl<Hd_papers> implements HdPaperService {
    public HdPaperServiceImpl(Dao dao) {
        super(dao);
    }
}
