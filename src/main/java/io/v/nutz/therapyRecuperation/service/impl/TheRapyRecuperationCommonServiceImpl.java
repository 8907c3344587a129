/*
 * IoC bean for TheRapyRecuperationCommonService; it adds no behaviour, since the interface is
 * empty.
 */
package io.v.nutz.therapyRecuperation.service.impl;

import io.v.nutz.therapyRecuperation.service.TheRapyRecuperationCommonService;

import org.nutz.ioc.loader.annotation.IocBean;

@IocBean
public class TheRapyRecuperationCommonServiceImpl implements TheRapyRecuperationCommonService {
}
