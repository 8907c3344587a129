package io.v.nutz.proposal.models;

import lombok.Data;

/**
 * The search fields of the proposal lists.
 */
@Data
public class ProposalSearch {

    /** 教代会（会议）id */
    private String meetingId;

    /** "true": 已审核, "false": 未审核, empty: both */
    private String isAudit;
}
