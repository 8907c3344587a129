package io.v.nutz.sys.services;

/**
 * The unit classes (injected by the unit controllers, no call made yet).
 */
public interface SysUnitClassService {
}
