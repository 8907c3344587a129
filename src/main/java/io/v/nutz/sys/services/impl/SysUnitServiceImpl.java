/*
 * Nutz IoC bean that serves Sys_unit through ViServiceImpl. Its constructor is given the dao bean
 * named in @IocBean's args.
 */
package io.v.nutz.sys.services.impl;

import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.sys.models.Sys_unit;
import io.v.nutz.sys.services.SysUnitService;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class SysUnitServiceImpl extends ViServiceImpl<Sys_unit> implements SysUnitService {

    public SysUnitServiceImpl(Dao dao) {
        super(dao);
    }
}
