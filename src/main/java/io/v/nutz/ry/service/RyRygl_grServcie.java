/*
 * Declares nothing beyond ViService's operations for Ry_rygl_gr.
 */
package io.v.nutz.ry.service;

import io.v.nutz.ry.model.Ry_rygl_gr;
import io.v.nutz.service.ViService;

public interface RyRygl_grServcie extends ViService<Ry_rygl_gr> {
}
