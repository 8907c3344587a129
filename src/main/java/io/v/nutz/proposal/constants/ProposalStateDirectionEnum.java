package io.v.nutz.proposal.constants;

/**
 * Which way a proposal moves from a node of its process: to the following state or back to the one before.
 */
public enum ProposalStateDirectionEnum {
    NEXT, PREV
}
