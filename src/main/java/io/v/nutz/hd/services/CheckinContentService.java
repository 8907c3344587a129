/*
 * Service contract for check-in content rows that offers only the generic ViService operations.
 */
package io.v.nutz.hd.services;

import io.v.nutz.hd.models.HdCheckinContent;
import io.v.nutz.service.ViService;

public interface CheckinContentService extends ViService<HdCheckinContent> {
}
