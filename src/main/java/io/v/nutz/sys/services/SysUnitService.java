/*
 * Service contract for Sys_unit rows, adding nothing to ViService.
 */
package io.v.nutz.sys.services;

import io.v.nutz.service.ViService;
import io.v.nutz.sys.models.Sys_unit;

public interface SysUnitService extends ViService<Sys_unit> {
}
