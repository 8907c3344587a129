/*
 * Service contract for Kh_zp rows that offers only the generic ViService operations.
 */
package io.v.nutz.ghkh.service;

import io.v.nutz.ghkh.model.Kh_zp;
import io.v.nutz.service.ViService;

public interface KhzpService extends ViService<Kh_zp> {
}
