/*
 * Service contract for Sys_welfare_unit rows, adding nothing to ViService.
 */
package io.v.nutz.sys.services;

import io.v.nutz.service.ViService;
import io.v.nutz.sys.models.Sys_welfare_unit;

public interface SysWelfareUnitService extends ViService<Sys_welfare_unit> {
}
