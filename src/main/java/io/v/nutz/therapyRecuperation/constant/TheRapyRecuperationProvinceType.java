/*
 * getValue gives the Chinese label stored in TheRapyRecuperationLine.regionalNature, not the
 * constant's name.
 */
package io.v.nutz.therapyRecuperation.constant;

/**
 * 线路的地域性质（省内/省外）
 */
public enum TheRapyRecuperationProvinceType {
    provinceIn("省内"), provinceOut("省外");

    private final String value;

    TheRapyRecuperationProvinceType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
