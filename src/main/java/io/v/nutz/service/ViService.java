package io.v.nutz.service;

import io.v.nutz.base.service.BaseService;

/**
 * The service every part's models use: the project's BaseService, bound to one model.
 */
public interface ViService<T> extends BaseService<T> {
}
