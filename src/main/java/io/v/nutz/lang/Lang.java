package io.v.nutz.lang;

import org.nutz.lang.Strings;

/**
 * The project's small helpers beside org.nutz.lang.Lang.
 */
public class Lang {

    /** True when every value is neither null nor blank. */
    public static boolean notNull(String... values) {
        for (String value : values) {
            if (Strings.isBlank(value)) {
                return false;
            }
        }
        return true;
    }
}
