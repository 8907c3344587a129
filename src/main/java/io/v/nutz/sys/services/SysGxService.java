/*
 * Service contract for Sys_gx rows, adding nothing to ViService.
 */
package io.v.nutz.sys.services;

import io.v.nutz.service.ViService;
import io.v.nutz.sys.models.Sys_gx;

public interface SysGxService extends ViService<Sys_gx> {
}
