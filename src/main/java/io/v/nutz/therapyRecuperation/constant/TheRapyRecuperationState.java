package io.v.nutz.therapyRecuperation.constant;

/**
 * 报名的审核状态（stateId）；未审核的报名没有状态
 */
public interface TheRapyRecuperationState {

    /** 审核通过 */
    int PASS = 1;
}
