/*
 * Service contract for child work entries that offers only the generic ViService operations.
 */
package io.v.nutz.hd.services;

import io.v.nutz.hd.models.Hd_ca_sbxx;
import io.v.nutz.service.ViService;

public interface HdCasbxxService extends ViService<Hd_ca_sbxx> {
}
