package io.v.nutz.therapyRecuperation.service;

/**
 * 旅行社（the_rapy_recuperation_travel_agency）
 */
public interface TheRapyRecuperationTravelAgencyService {
}
