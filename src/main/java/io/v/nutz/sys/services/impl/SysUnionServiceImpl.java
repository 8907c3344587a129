/*
 * Nutz IoC bean that serves Sys_union through ViServiceImpl. Its constructor is given the dao bean
 * named in @IocBean's args.
 */
package io.v.nutz.sys.services.impl;

import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.sys.models.Sys_union;
import io.v.nutz.sys.services.SysUnionService;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class SysUnionServiceImpl extends ViServiceImpl<Sys_union> implements SysUnionService {

    public SysUnionServiceImpl(Dao dao) {
        super(dao);
    }
}
