/*
 * Serves proposal_reply through ViServiceImpl and adds a read of one proposal's replies with each
 * replying unit's name.
 */
package io.v.nutz.proposal.services.impl;

import io.v.nutz.proposal.models.ProposalReply;
import io.v.nutz.proposal.services.ProposalHandlingProgressService;
import io.v.nutz.service.impl.ViServiceImpl;

import java.util.List;

import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;

@IocBean(args = {"refer:dao"})
public class ProposalHandlingProgressServiceImpl extends ViServiceImpl<ProposalReply> implements ProposalHandlingProgressService {

    public ProposalHandlingProgressServiceImpl(Dao dao) {
        super(dao);
    }

    @Override
    public List<NutMap> getReplyInfo(String proposalId) {
        // The LEFT JOIN keeps a reply whose unit row is gone, with unitName null; sorting by
        // undertakeType puts type 1 rows before type 2.
        return listMap(Sqls.create("SELECT pr.*, pu.unitName FROM proposal_reply pr"
                + " LEFT JOIN proposal_undertake pu ON pu.id = pr.replyUnitId"
                + " WHERE pr.proposalId = @proposalId ORDER BY pr.undertakeType, pr.replyNumber")
                .setParam("proposalId", proposalId));
    }
}
