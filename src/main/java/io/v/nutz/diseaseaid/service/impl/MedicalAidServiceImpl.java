/*
 * Binds ViServiceImpl to MedicalAid as an IoC bean and saves edits without overwriting unsent
 * fields.
 */
package io.v.nutz.diseaseaid.service.impl;

import io.v.nutz.diseaseaid.model.MedicalAid;
import io.v.nutz.diseaseaid.service.MedicalAidService;
import io.v.nutz.service.impl.ViServiceImpl;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class MedicalAidServiceImpl extends ViServiceImpl<MedicalAid> implements MedicalAidService {
    public MedicalAidServiceImpl(Dao dao) {
        super(dao);
    }

    @Override
    public void doEdit(MedicalAid medicalAid) {
        // Only non-null fields are written, so one approval step leaves the others' columns as
        // they were; a field cannot be cleared to null this way.
        updateIgnoreNull(medicalAid);
    }
}
