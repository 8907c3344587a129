package io.v.nutz.sys.services;

import io.v.nutz.service.ViService;
import io.v.nutz.sys.models.Sys_menu;
import io.v.nutz.sys.models.Sys_user;

import java.util.List;

public interface SysUserService extends ViService<Sys_user> {

    /** Codes of the user's enabled roles (cached until the user's cache is deleted). */
    List<String> getRoleCodeList(String userId);

    /** Menus of the user's enabled roles (cached until the user's cache is deleted). */
    List<Sys_menu> getMenuList(String userId);

    void deleteCache(String userId);

    void clearCache();
}
