/*
 * Service contract for check-in activities that offers only the generic ViService operations.
 */
package io.v.nutz.hd.services;

import io.v.nutz.hd.models.HdCheckIn;
import io.v.nutz.service.ViService;

public interface CheckinService extends ViService<HdCheckIn> {
}
