/*
 * Binds ViServiceImpl to AidFundMemberAuditRecord as an IoC bean, adding nothing of its own.
 */
package io.v.nutz.diseaseaid.service.impl;

import io.v.nutz.diseaseaid.model.AidFundMemberAuditRecord;
import io.v.nutz.diseaseaid.service.AidFundMemberAuditRecordService;
import io.v.nutz.service.impl.ViServiceImpl;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

/**
 * refer:dao passes the IoC bean named dao into the constructor below.
 */
@IocBean(args = {"refer:dao"})
public class AidFundMemberAuditRecordServiceImpl extends ViServiceImpl<AidFundMemberAuditRecord> implements AidFundMemberAuditRecordService {
    public AidFundMemberAuditRecordServiceImpl(Dao dao) {
        super(dao);
    }
}
