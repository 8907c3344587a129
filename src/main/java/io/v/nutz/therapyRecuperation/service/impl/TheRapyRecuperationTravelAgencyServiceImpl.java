/*
 * IoC bean for TheRapyRecuperationTravelAgencyService, which declares no methods.
 */
package io.v.nutz.therapyRecuperation.service.impl;

import io.v.nutz.therapyRecuperation.service.TheRapyRecuperationTravelAgencyService;

import org.nutz.ioc.loader.annotation.IocBean;

@IocBean
public class TheRapyRecuperationTravelAgencyServiceImpl implements TheRapyRecuperationTravelAgencyService {
}
