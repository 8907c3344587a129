/*
 * Service contract for work categories that offers only the generic ViService operations.
 */
package io.v.nutz.hd.services;

import io.v.nutz.hd.models.Hd_wm_zplb;
import io.v.nutz.service.ViService;

public interface HdWmZplbService extends ViService<Hd_wm_zplb> {
}
