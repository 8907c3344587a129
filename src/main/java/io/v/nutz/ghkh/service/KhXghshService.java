/*
 * Service contract for Kh_xghsh rows that offers only the generic ViService operations.
 */
package io.v.nutz.ghkh.service;

import io.v.nutz.ghkh.model.Kh_xghsh;
import io.v.nutz.service.ViService;

public interface KhXghshService extends ViService<Kh_xghsh> {
}
