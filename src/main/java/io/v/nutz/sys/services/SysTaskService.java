/*
 * Service contract for Sys_task rows, adding nothing to ViService.
 */
package io.v.nutz.sys.services;

import io.v.nutz.service.ViService;
import io.v.nutz.sys.models.Sys_task;

public interface SysTaskService extends ViService<Sys_task> {
}
