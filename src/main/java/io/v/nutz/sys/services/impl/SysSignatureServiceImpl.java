/*
 * Nutz IoC bean that serves Sys_signature through ViServiceImpl. Its constructor is given the dao
 * bean named in @IocBean's args.
 */
package io.v.nutz.sys.services.impl;

import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.sys.models.Sys_signature;
import io.v.nutz.sys.services.SysSignatureService;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class SysSignatureServiceImpl extends ViServiceImpl<Sys_signature> implements SysSignatureService {

    public SysSignatureServiceImpl(Dao dao) {
        super(dao);
    }
}
