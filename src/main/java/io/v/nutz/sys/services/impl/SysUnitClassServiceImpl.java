/*
 * Empty IoC bean implementing SysUnitClassService; it declares no methods.
 */
package io.v.nutz.sys.services.impl;

import io.v.nutz.sys.services.SysUnitClassService;

import org.nutz.ioc.loader.annotation.IocBean;

@IocBean
public class SysUnitClassServiceImpl implements SysUnitClassService {
}
