/*
 * The ProposalInfo service bean; all of its behavior is inherited from ViServiceImpl.
 */
package io.v.nutz.proposal.services.impl;

import io.v.nutz.proposal.models.ProposalInfo;
import io.v.nutz.proposal.services.ProposalInfoService;
import io.v.nutz.service.impl.ViServiceImpl;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

/**
 * refer:dao hands the IoC bean named dao to the constructor.
 */
@IocBean(args = {"refer:dao"})
public class ProposalInfoServiceImpl extends ViServiceImpl<ProposalInfo> implements ProposalInfoService {

    public ProposalInfoServiceImpl(Dao dao) {
        super(dao);
    }
}
