/*
 * Nutz IoC bean that serves Sys_club through ViServiceImpl. Its constructor receives the bean
 * named dao, as @IocBean's args declare.
 */
package io.v.nutz.sys.services.impl;

import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.sys.models.Sys_club;
import io.v.nutz.sys.services.SysClubService;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class SysClubServiceImpl extends ViServiceImpl<Sys_club> implements SysClubService {

    public SysClubServiceImpl(Dao dao) {
        super(dao);
    }
}
