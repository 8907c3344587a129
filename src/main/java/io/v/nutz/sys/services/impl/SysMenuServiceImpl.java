/*
 * Nutz IoC bean that serves Sys_menu through ViServiceImpl. Its constructor is given the dao bean
 * named in @IocBean's args.
 */
package io.v.nutz.sys.services.impl;

import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.sys.models.Sys_menu;
import io.v.nutz.sys.services.SysMenuService;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class SysMenuServiceImpl extends ViServiceImpl<Sys_menu> implements SysMenuService {

    public SysMenuServiceImpl(Dao dao) {
        super(dao);
    }
}
