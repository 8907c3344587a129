package io.v.nutz.therapyRecuperation.service;

/**
 * 疗休养各环节共用的服务
 */
public interface TheRapyRecuperationCommonService {
}
