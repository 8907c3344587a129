package io.v.nutz.member;

/**
 * Whether a user is a union member (sys_user.member).
 */
public enum MemberMode {
    NONE(0, "非会员"), NORMAL(1, "会员");

    private final int code;
    private final String desc;

    MemberMode(int code, String desc) {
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
