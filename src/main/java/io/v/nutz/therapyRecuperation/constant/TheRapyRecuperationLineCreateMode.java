/*
 * getValue gives the code stored in TheRapyRecuperationLine.createMode: 1 school, 2 union.
 */
package io.v.nutz.therapyRecuperation.constant;

/**
 * 线路由谁创建
 */
public enum TheRapyRecuperationLineCreateMode {
    SCHOOL(1), UNION(2);

    private final int value;

    TheRapyRecuperationLineCreateMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
