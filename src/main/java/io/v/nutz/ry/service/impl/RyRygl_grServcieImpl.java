/*
 * The Ry_rygl_gr service bean; all of its behavior is inherited from ViServiceImpl.
 */
package io.v.nutz.ry.service.impl;

import io.v.nutz.ry.model.Ry_rygl_gr;
import io.v.nutz.ry.service.RyRygl_grServcie;
import io.v.nutz.service.impl.ViServiceImpl;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

/**
 * refer:dao hands the IoC bean named dao to the constructor.
 */
@IocBean(args = {"refer:dao"})
public class RyRygl_grServcieImpl extends ViServiceImpl<Ry_rygl_gr> implements RyRygl_grServcie {
    public RyRygl_grServcieImpl(Dao dao) {
        super(dao);
    }
}
