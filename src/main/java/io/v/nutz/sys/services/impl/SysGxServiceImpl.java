/*
 * Nutz IoC bean that serves Sys_gx through ViServiceImpl, built with the dao bean named in
 * @IocBean's args.
 */
package io.v.nutz.sys.services.impl;

import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.sys.models.Sys_gx;
import io.v.nutz.sys.services.SysGxService;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class SysGxServiceImpl extends ViServiceImpl<Sys_gx> implements SysGxService {

    public SysGxServiceImpl(Dao dao) {
        super(dao);
    }
}
