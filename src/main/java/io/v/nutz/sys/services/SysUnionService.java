/*
 * Service contract for Sys_union rows, adding nothing to ViService.
 */
package io.v.nutz.sys.services;

import io.v.nutz.service.ViService;
import io.v.nutz.sys.models.Sys_union;

public interface SysUnionService extends ViService<Sys_union> {
}
