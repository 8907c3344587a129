/*
 * Service of MedicalAid rows that adds doEdit to the ViService calls.
 */
package io.v.nutz.diseaseaid.service;

import io.v.nutz.diseaseaid.model.MedicalAid;
import io.v.nutz.service.ViService;

public interface MedicalAidService extends ViService<MedicalAid> {

    // 保存申请的修改和各级审批结果
    void doEdit(MedicalAid medicalAid);
}
