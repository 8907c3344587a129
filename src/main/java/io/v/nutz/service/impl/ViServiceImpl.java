package io.v.nutz.service.impl;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.base.service.impl.BaseServiceImpl;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.service.ViService;

import java.util.List;

import org.nutz.dao.Dao;
import org.nutz.dao.sql.Sql;
import org.nutz.lang.util.NutMap;

/**
 * A ViService over one model: subclasses name it by their type argument; ViServiceIocLoader makes
 * one for each @Table model, named after the model's class.
 */
public class ViServiceImpl<T> extends BaseServiceImpl<T> implements ViService<T> {

    public ViServiceImpl(Dao dao) {
        super(dao);
    }

    public ViServiceImpl(Dao dao, Class<T> entityType) {
        super(dao);
        setEntityType(entityType);
    }

    @Override
    public NutMap fetch(Sql sql) {
        List<NutMap> rows = listMap(sql);
        return rows.isEmpty() ? new NutMap() : rows.get(0);
    }

    @Override
    public Pagination list(PageForm page, Sql sql) {
        return listPageMap(page.getPageNumber(), page.getPageSize(), sql);
    }
}
