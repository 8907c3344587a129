package io.v.nutz.service.impl;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.base.service.impl.BaseServiceImpl;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.service.ViService;

import org.nutz.dao.Dao;
import org.nutz.dao.sql.Sql;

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
    public Pagination list(PageForm pageForm, Sql sql) {
        return listPageMap(pageForm.getPageNumber(), pageForm.getPageSize(), sql);
    }
}
