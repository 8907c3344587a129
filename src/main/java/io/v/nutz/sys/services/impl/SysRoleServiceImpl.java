/*
 * Role service bean whose cache annotations act on the sys_user cache, the one SysUserServiceImpl
 * fills.
 */
package io.v.nutz.sys.services.impl;

import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.sys.models.Sys_role;
import io.v.nutz.sys.services.SysRoleService;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.plugins.wkcache.annotation.CacheDefaults;
import org.nutz.plugins.wkcache.annotation.CacheRemoveAll;

@IocBean(args = {"refer:dao"})
@CacheDefaults(cacheName = "sys_user") // the users' cached role codes and menus come from roles
public class SysRoleServiceImpl extends ViServiceImpl<Sys_role> implements SysRoleService {

    public SysRoleServiceImpl(Dao dao) {
        super(dao);
    }

    // The body is empty: the @CacheRemoveAll interceptor does the work by emptying the whole
    // sys_user cache, so every user's role codes and menus are queried again on the next call.
    @Override
    @CacheRemoveAll
    public void clearCache() {
    }
}
