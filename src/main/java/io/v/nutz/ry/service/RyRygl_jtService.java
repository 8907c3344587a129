/*
 * Declares nothing beyond ViService's operations for Ry_rygl_jt.
 */
package io.v.nutz.ry.service;

import io.v.nutz.ry.model.Ry_rygl_jt;
import io.v.nutz.service.ViService;

public interface RyRygl_jtService extends ViService<Ry_rygl_jt> {
}
