/*
 * Service contract for Sys_gdh rows, adding nothing to ViService.
 */
package io.v.nutz.sys.services;

import io.v.nutz.service.ViService;
import io.v.nutz.sys.models.Sys_gdh;

public interface SysGdhService extends ViService<Sys_gdh> {
}
