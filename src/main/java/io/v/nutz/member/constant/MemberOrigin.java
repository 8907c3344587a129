/*
 * Enum of member origins, each with a stored code and display text; only batch addition exists.
 */
package io.v.nutz.member.constant;

/**
 * How a user became a member (sys_user.memberOrigin).
 */
public enum MemberOrigin {
    BATCH(1, "批量添加");

    private final int code;
    private final String desc;

    MemberOrigin(int code, String desc) {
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
