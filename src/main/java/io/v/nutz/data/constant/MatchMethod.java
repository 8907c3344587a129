package io.v.nutz.data.constant;

/**
 * How the conditions of a user filter join: all of them (AND) or any of them (OR).
 */
public enum MatchMethod {
    AND, OR
}
