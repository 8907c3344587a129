package io.v.nutz.service.impl;

import io.v.nutz.service.AsyncService;

import org.nutz.ioc.loader.annotation.IocBean;

@IocBean
public class AsyncServiceImpl implements AsyncService {
}
