/*
 * Service contract for Sys_user_role rows, adding nothing to ViService.
 */
package io.v.nutz.sys.services;

import io.v.nutz.service.ViService;
import io.v.nutz.sys.models.Sys_user_role;

public interface SysUserRoleService extends ViService<Sys_user_role> {
}
