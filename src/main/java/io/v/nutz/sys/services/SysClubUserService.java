/*
 * Service contract for Sys_club_user rows, adding nothing to ViService.
 */
package io.v.nutz.sys.services;

import io.v.nutz.service.ViService;
import io.v.nutz.sys.models.Sys_club_user;

public interface SysClubUserService extends ViService<Sys_club_user> {
}
