/*
 * Answers per-user role and menu lookups with SQL over sys_role, sys_user_role and sys_role_menu,
 * and caches each result in the sys_user cache under the user id plus a suffix. deleteCache drops
 * one user's keys by pattern, and clearCache drops them all.
 */
package io.v.nutz.sys.services.impl;

import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.sys.models.Sys_menu;
import io.v.nutz.sys.models.Sys_user;
import io.v.nutz.sys.services.SysUserService;

import java.util.List;

import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.plugins.wkcache.annotation.CacheDefaults;
import org.nutz.plugins.wkcache.annotation.CacheRemove;
import org.nutz.plugins.wkcache.annotation.CacheRemoveAll;
import org.nutz.plugins.wkcache.annotation.CacheResult;

@IocBean(args = {"refer:dao"})
@CacheDefaults(cacheName = "sys_user")
public class SysUserServiceImpl extends ViServiceImpl<Sys_user> implements SysUserService {

    // Shared FROM and WHERE tail that selects the roles linked to @userId, counting a role as
    // enabled when disabled is null or 0.
    private static final String USER_ROLES = "sys_role r JOIN sys_user_role ur ON ur.roleId = r.id"
            + " WHERE ur.userId = @userId AND (r.disabled IS NULL OR r.disabled = 0)";

    public SysUserServiceImpl(Dao dao) {
        super(dao);
    }

    @Override
    @CacheResult(cacheKey = "${args[0]}_roleCodes")
    public List<String> getRoleCodeList(String userId) {
        // DISTINCT keeps a code once even when two of the user's roles share it.
        Sql sql = Sqls.create("SELECT DISTINCT r.code FROM " + USER_ROLES).setParam("userId", userId);
        // The strs callback collects the first column of each row as a string list.
        sql.setCallback(Sqls.callback.strs());
        dao().execute(sql);
        return sql.getList(String.class);
    }

    @Override
    @CacheResult(cacheKey = "${args[0]}_menus")
    public List<Sys_menu> getMenuList(String userId) {
        // The replace rewrites the first join so sys_role attaches through rm.roleId, producing
        // "sys_menu m JOIN sys_role_menu rm ON rm.menuId = m.id JOIN sys_role r ON r.id =
        // rm.roleId JOIN sys_user_role ur ...". DISTINCT drops a menu reached through several
        // roles.
        Sql sql = Sqls.create("SELECT DISTINCT m.* FROM sys_menu m JOIN sys_role_menu rm ON rm.menuId = m.id JOIN "
                + USER_ROLES.replace("sys_role r JOIN", "sys_role r ON r.id = rm.roleId JOIN")).setParam("userId", userId);
        sql.setCallback(Sqls.callback.entities());
        // The entities callback needs the Sys_menu entity to turn columns into fields.
        sql.setEntity(dao().getEntity(Sys_menu.class));
        dao().execute(sql);
        return sql.getList(Sys_menu.class);
    }

    // For user u1 the pattern u1_* matches both u1_roleCodes and u1_menus; the empty body is all
    // the interceptor needs.
    @Override
    @CacheRemove(cacheKey = "${args[0]}_*")
    public void deleteCache(String userId) {
    }

    @Override
    @CacheRemoveAll
    public void clearCache() {
    }
}
