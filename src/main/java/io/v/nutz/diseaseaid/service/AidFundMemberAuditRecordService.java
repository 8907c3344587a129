/*
 * Service of AidFundMemberAuditRecord rows, with only the calls ViService gives.
 */
package io.v.nutz.diseaseaid.service;

import io.v.nutz.diseaseaid.model.AidFundMemberAuditRecord;
import io.v.nutz.service.ViService;

public interface AidFundMemberAuditRecordService extends ViService<AidFundMemberAuditRecord> {
}
