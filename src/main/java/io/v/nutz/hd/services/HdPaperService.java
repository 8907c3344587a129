/*
 * Service contract for quiz papers that offers only the generic ViService operations.
 */
package io.v.nutz.hd.services;

import io.v.nutz.hd.models.Hd_papers;
import io.v.nutz.service.ViService;

public interface HdPaperService extends ViService<Hd_papers> {
}
