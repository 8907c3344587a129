package io.v.nutz.dao;

import org.nutz.dao.Cnd;

/** A Cnd with conditions that drop out when their value is empty. */
public class CndPlus extends Cnd {

    public static CndPlus create() {
        return new CndPlus();
    }

    /** Adds the condition unless the value is null, a blank string or an empty array or collection. */
    public CndPlus andExcludeEmpty(String name, String op, Object value) {
        andEX(name, op, value);
        return this;
    }
}
