/*
 * Service contract for activity background images that offers only the generic ViService
 * operations.
 */
package io.v.nutz.hd.services;

import io.v.nutz.hd.models.Hd_wm_bgi;
import io.v.nutz.service.ViService;

public interface HdWmBgiService extends ViService<Hd_wm_bgi> {
}
