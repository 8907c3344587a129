/*
 * Service contract for ActivityBx entities, adding nothing to ViService.
 */
package io.v.nutz.jf.service;

import io.v.nutz.jf.model.ActivityBx;
import io.v.nutz.service.ViService;

public interface ActivityBxService extends ViService<ActivityBx> {
}
