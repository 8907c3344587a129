/*
 * Enum of member change record kinds; each carries a stored code and a display text, with one kind
 * so far.
 */
package io.v.nutz.member.constant;

/**
 * What a member change record is about (member_change_record.recordMode).
 */
public enum MemberChangeRecordMode {
    MEMBER(1, "会员");

    private final int code;
    private final String desc;

    MemberChangeRecordMode(int code, String desc) {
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
