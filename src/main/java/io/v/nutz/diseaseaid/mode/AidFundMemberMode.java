/*
 * Each constant carries the integer stored in the member column, 0 for NONE and 1 for NORMAL.
 */
package io.v.nutz.diseaseaid.mode;

/**
 * @Description: 互助基金会员资格（sys_user.aidFundMember）
 */
public enum AidFundMemberMode {
    NONE(0), NORMAL(1);

    private final int code;

    AidFundMemberMode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
