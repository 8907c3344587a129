package io.v.nutz.proposal.services;

import io.v.nutz.proposal.constants.ProposalStateDirectionEnum;

public interface ProposalProcessService {

    /** The state that follows (NEXT) or precedes (PREV) a state in proposal_state. */
    int getSomeNodeNextStateCode(int stateCode, ProposalStateDirectionEnum direction);
}
