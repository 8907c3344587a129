/*
 * Service contract for child work attachments that offers only the generic ViService operations.
 */
package io.v.nutz.hd.services;

import io.v.nutz.hd.models.Hd_ca_sbxx_fj;
import io.v.nutz.service.ViService;

public interface HdCasbxxFjService extends ViService<Hd_ca_sbxx_fj> {
}
