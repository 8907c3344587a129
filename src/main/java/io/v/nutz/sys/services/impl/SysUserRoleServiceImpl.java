/*
 * Nutz IoC bean that serves Sys_user_role through ViServiceImpl. Its constructor is given the dao
 * bean named in @IocBean's args.
 */
package io.v.nutz.sys.services.impl;

import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.sys.models.Sys_user_role;
import io.v.nutz.sys.services.SysUserRoleService;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class SysUserRoleServiceImpl extends ViServiceImpl<Sys_user_role> implements SysUserRoleService {

    public SysUserRoleServiceImpl(Dao dao) {
        super(dao);
    }
}
