package io.v.nutz.base.service.impl;

import io.v.nutz.base.service.BaseService;
import io.v.nutz.base.service.SimpleService;

import java.util.List;

import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.lang.util.NutMap;

/**
 * wk-framework's BaseServiceImpl with the project's extra calls. Registered once, unbound to a model,
 * as the bean "baseService" (ioc/base.js) that every {@code @Inject BaseService baseService} takes.
 */
public class BaseServiceImpl<T> extends cn.wizzer.framework.base.service.BaseServiceImpl<T> implements BaseService<T>, SimpleService<T> {

    public BaseServiceImpl(Dao dao) {
        super(dao);
    }

    @Override
    public List<NutMap> listMap(Sql sql) {
        sql.setCallback(Sqls.callback.maps());
        dao().execute(sql);
        return sql.getList(NutMap.class);
    }
}
