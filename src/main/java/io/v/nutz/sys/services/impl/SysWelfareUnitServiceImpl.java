/*
 * The SysWelfareUnitService bean: ViService's shared list and paging calls over Sys_welfare_unit
 * rows, adding none of its own.
 */
package io.v.nutz.sys.services.impl;

import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.sys.models.Sys_welfare_unit;
import io.v.nutz.sys.services.SysWelfareUnitService;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

/**
 * IoC hands the bean named dao to the one-argument constructor.
 */
@IocBean(args = {"refer:dao"})
public class SysWelfareUnitServiceImpl extends ViServiceImpl<Sys_welfare_unit> implements SysWelfareUnitService {

    public SysWelfareUnitServiceImpl(Dao dao) {
        // The model comes from the type argument, so none is passed here.
        super(dao);
    }
}
