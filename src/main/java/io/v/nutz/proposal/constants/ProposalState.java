package io.v.nutz.proposal.constants;

/**
 * The states a proposal passes through, in order (proposal_state holds their names and colours).
 */
public class ProposalState {
    /** 未提交 */
    public static final int UNSUBMIT = 100;
    /** 征集附议 */
    public static final int INVIRTE = 200;
    /** 代表团审核 */
    public static final int DELEGATION = 300;
    /** 立案审核 */
    public static final int CASE = 400;
    /** 承办单位答复 */
    public static final int UNITREPLY = 500;
    /** 分管领导审核答复 */
    public static final int LEADERAUDIT = 600;
    /** 办案核查 */
    public static final int CASE_CHECK = 700;
    /** 反馈评分 */
    public static final int FEEDBACKSCORE = 800;
    /** 办结 */
    public static final int FINISH = 900;
}
