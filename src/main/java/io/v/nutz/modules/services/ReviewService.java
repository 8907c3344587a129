/*
 * Service contract for Review entities, adding nothing to ViService.
 */
package io.v.nutz.modules.services;

import io.v.nutz.modules.models.Review;
import io.v.nutz.service.ViService;

public interface ReviewService extends ViService<Review> {
}
