/*
 * Empty IoC bean implementing SysDqService; it declares no methods.
 */
package io.v.nutz.sys.services.impl;

import io.v.nutz.sys.services.SysDqService;

import org.nutz.ioc.loader.annotation.IocBean;

@IocBean
public class SysDqServiceImpl implements SysDqService {
}
