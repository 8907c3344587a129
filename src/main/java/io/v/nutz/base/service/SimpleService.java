package io.v.nutz.base.service;

/**
 * The project's BaseService under the name some callers inject ("simpleService"): a service bound to no
 * model, for callers that only reach the Dao. BaseServiceImpl implements it; ioc/base.js registers the bean.
 */
public interface SimpleService<T> extends BaseService<T> {
}
