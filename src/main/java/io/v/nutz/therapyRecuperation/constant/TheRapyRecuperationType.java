/*
 * getValue gives the code (1 to 4) stored in TheRapyRecuperationEnroll.theRapyRecuperationType,
 * which the enroll page queries filter on.
 */
package io.v.nutz.therapyRecuperation.constant;

/**
 * 疗休养类型
 */
public enum TheRapyRecuperationType {
    provinceInLine(1), provinceOutLine(2), provinceInTravelAgency(3), schoolFree(4);

    private final Integer value;

    TheRapyRecuperationType(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
