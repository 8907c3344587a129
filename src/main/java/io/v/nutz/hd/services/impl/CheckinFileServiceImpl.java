/*
 * Nutz IoC bean that gives check-in image rows the generic ViServiceImpl operations with nothing
 * added.
 */
package io.v.nutz.hd.services.impl;

import io.v.nutz.hd.models.HdCheckinFile;
import io.v.nutz.hd.services.CheckinFileService;
import io.v.nutz.service.impl.ViServiceImpl;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

/**
 * The container passes its bean named dao to the constructor.
 */
@IocBean(args = {"refer:dao"})
public class CheckinFileServiceImpl extends ViServiceImpl<HdCheckinFile> implements CheckinFileService {
    public CheckinFileServiceImpl(Dao dao) {
        super(dao);
    }
}
