package io.v.nutz.lang;

import java.util.Arrays;

import org.nutz.lang.Strings;

/** Nutz's Lang with the project's checks. */
public abstract class Lang extends org.nutz.lang.Lang {

    /** True when no value is null and no string among them is blank. */
    public static boolean notNull(Object... values) {
        return Arrays.stream(values).allMatch(v -> v instanceof CharSequence ? Strings.isNotBlank((CharSequence) v) : v != null);
    }
}
