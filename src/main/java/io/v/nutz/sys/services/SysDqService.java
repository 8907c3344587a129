package io.v.nutz.sys.services;

/**
 * The campus areas (table sys_dq, read with plain SQL).
 */
public interface SysDqService {
}
