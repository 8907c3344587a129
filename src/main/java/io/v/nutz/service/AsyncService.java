package io.v.nutz.service;

import org.nutz.ioc.loader.annotation.IocBean;

/**
 * The bean the unit controllers hold for work done off the request (no call made on it yet).
 */
@IocBean
public class AsyncService {
}
