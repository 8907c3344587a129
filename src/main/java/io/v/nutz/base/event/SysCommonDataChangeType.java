package io.v.nutz.base.event;

/**
 * What happened to a shared (sys) record.
 */
public enum SysCommonDataChangeType {
    INSERT, UPDATE, DELETE
}
