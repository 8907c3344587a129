package io.v.nutz.proposal.services;

import io.v.nutz.proposal.models.ProposalReply;
import io.v.nutz.service.ViService;

import java.util.List;

import org.nutz.lang.util.NutMap;

public interface ProposalHandlingProgressService extends ViService<ProposalReply> {

    /** A proposal's replies, host first, each with its unit's name. */
    List<NutMap> getReplyInfo(String proposalId);
}
