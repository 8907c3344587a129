/*
 * Service contract for activity categories that offers only the generic ViService operations.
 */
package io.v.nutz.hd.services;

import io.v.nutz.hd.models.Hd_wm_lb;
import io.v.nutz.service.ViService;

public interface HdWmLbService extends ViService<Hd_wm_lb> {
}
