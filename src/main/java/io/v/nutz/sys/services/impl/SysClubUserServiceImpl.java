/*
 * Nutz IoC bean that serves Sys_club_user through ViServiceImpl. Its constructor is handed the
 * bean named dao, as @IocBean's args declare.
 */
package io.v.nutz.sys.services.impl;

import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.sys.models.Sys_club_user;
import io.v.nutz.sys.services.SysClubUserService;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class SysClubUserServiceImpl extends ViServiceImpl<Sys_club_user> implements SysClubUserService {

    public SysClubUserServiceImpl(Dao dao) {
        super(dao);
    }
}
