/*
 * Service contract for MemberApplyRecord entities, adding nothing to ViService.
 */
package io.v.nutz.member.service;

import io.v.nutz.member.model.MemberApplyRecord;
import io.v.nutz.service.ViService;

public interface MemberService extends ViService<MemberApplyRecord> {
}
