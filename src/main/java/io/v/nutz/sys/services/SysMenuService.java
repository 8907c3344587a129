/*
 * Service contract for Sys_menu rows, adding nothing to ViService.
 */
package io.v.nutz.sys.services;

import io.v.nutz.service.ViService;
import io.v.nutz.sys.models.Sys_menu;

public interface SysMenuService extends ViService<Sys_menu> {
}
