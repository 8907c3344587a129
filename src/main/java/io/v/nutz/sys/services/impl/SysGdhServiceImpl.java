/*
 * Nutz IoC bean that serves Sys_gdh through ViServiceImpl, built with the dao bean named in
 * @IocBean's args.
 */
package io.v.nutz.sys.services.impl;

import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.sys.models.Sys_gdh;
import io.v.nutz.sys.services.SysGdhService;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class SysGdhServiceImpl extends ViServiceImpl<Sys_gdh> implements SysGdhService {

    public SysGdhServiceImpl(Dao dao) {
        super(dao);
    }
}
