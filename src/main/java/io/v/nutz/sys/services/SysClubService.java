/*
 * Service contract for Sys_club rows, adding nothing to ViService.
 */
package io.v.nutz.sys.services;

import io.v.nutz.service.ViService;
import io.v.nutz.sys.models.Sys_club;

public interface SysClubService extends ViService<Sys_club> {
}
