/*
 * Service contract for activities of both types that offers only the generic ViService operations.
 */
package io.v.nutz.hd.services;

import io.v.nutz.hd.models.Hd_wm_xx;
import io.v.nutz.service.ViService;

public interface HdWmxxService extends ViService<Hd_wm_xx> {
}
