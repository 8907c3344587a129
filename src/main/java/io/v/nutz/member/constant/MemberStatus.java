/*
 * Enum of membership states, each with a stored code and display text; only normal exists.
 */
package io.v.nutz.member.constant;

/**
 * The state of a membership (sys_user.memberStatus).
 */
public enum MemberStatus {
    NORMAL(1, "正常");

    private final int code;
    private final String desc;

    MemberStatus(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
