/*
 * The Ry_rygl_jt service bean; all of its behavior is inherited from ViServiceImpl.
 */
package io.v.nutz.ry.service.impl;

import io.v.nutz.ry.model.Ry_rygl_jt;
import io.v.nutz.ry.service.RyRygl_jtService;
import io.v.nutz.service.impl.ViServiceImpl;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

/**
 * refer:dao hands the IoC bean named dao to the constructor.
 */
@IocBean(args = {"refer:dao"})
public class RyRygl_jtServiceImpl extends ViServiceImpl<Ry_rygl_jt> implements RyRygl_jtService {
    public RyRygl_jtServiceImpl(Dao dao) {
        super(dao);
    }
}
