/*
 * Service contract for quiz questions that offers only the generic ViService operations.
 */
package io.v.nutz.hd.services;

import io.v.nutz.hd.models.Hd_subject;
import io.v.nutz.service.ViService;

public interface HdSubjectService extends ViService<Hd_subject> {
}
