/*
 * Service contract for quiz reply rows that offers only the generic ViService operations.
 */
package io.v.nutz.hd.services;

import io.v.nutz.hd.models.Hd_subject_reply;
import io.v.nutz.service.ViService;

public interface HdSubjectReplyService extends ViService<Hd_subject_reply> {
}
