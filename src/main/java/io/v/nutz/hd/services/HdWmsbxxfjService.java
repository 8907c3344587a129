/*
 * Service contract for staff civility attachments that offers only the generic ViService
 * operations.
 */
package io.v.nutz.hd.services;

import io.v.nutz.hd.models.Hd_wm_sbxx_fj;
import io.v.nutz.service.ViService;

public interface HdWmsbxxfjService extends ViService<Hd_wm_sbxx_fj> {
}
