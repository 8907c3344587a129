/*
 * Service contract for staff civility work entries that offers only the generic ViService
 * operations.
 */
package io.v.nutz.hd.services;

import io.v.nutz.hd.models.Hd_wm_sbxx;
import io.v.nutz.service.ViService;

public interface HdWmsbxxService extends ViService<Hd_wm_sbxx> {
}
