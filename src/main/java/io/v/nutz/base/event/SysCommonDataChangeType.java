package io.v.nutz.base.event;

/** What happened to a system datum (a unit, a union) that other modules keep copies of. */
public enum SysCommonDataChangeType {
    INSERT, UPDATE, DELETE
}
