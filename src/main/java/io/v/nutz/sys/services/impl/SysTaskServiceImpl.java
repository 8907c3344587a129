/*
 * Nutz IoC bean that serves Sys_task through ViServiceImpl. Its constructor is given the dao bean
 * named in @IocBean's args.
 */
package io.v.nutz.sys.services.impl;

import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.sys.models.Sys_task;
import io.v.nutz.sys.services.SysTaskService;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class SysTaskServiceImpl extends ViServiceImpl<Sys_task> implements SysTaskService {

    public SysTaskServiceImpl(Dao dao) {
        super(dao);
    }
}
