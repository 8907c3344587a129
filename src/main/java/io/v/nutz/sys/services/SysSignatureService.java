/*
 * Service contract for Sys_signature rows, adding nothing to ViService.
 */
package io.v.nutz.sys.services;

import io.v.nutz.service.ViService;
import io.v.nutz.sys.models.Sys_signature;

public interface SysSignatureService extends ViService<Sys_signature> {
}
