/*
 * Role service contract: the ViService operations plus clearCache.
 */
package io.v.nutz.sys.services;

import io.v.nutz.service.ViService;
import io.v.nutz.sys.models.Sys_role;

public interface SysRoleService extends ViService<Sys_role> {

    void clearCache();
}
