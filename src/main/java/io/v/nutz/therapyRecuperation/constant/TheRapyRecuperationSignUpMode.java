/*
 * getValue gives the code stored in TheRapyRecuperationLine.signUpMode: 1 school, 2 union.
 */
package io.v.nutz.therapyRecuperation.constant;

/**
 * 线路由谁组织报名
 */
public enum TheRapyRecuperationSignUpMode {
    SCHOOL(1), UNION(2);

    private final int value;

    TheRapyRecuperationSignUpMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
