package io.v.nutz.service.impl;

import io.v.nutz.base.service.impl.BaseServiceImpl;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.modules.models.PageForm;
import io.v.nutz.service.ViService;

import org.nutz.dao.Condition;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;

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
    public Pagination list(PageForm pageForm, Condition cnd) {
        return listPage(pageForm.getPageNumber(), pageForm.getPageSize(), cnd);
    }

    @Override
    public Pagination listPageMap(Integer pageNumber, int pageSize, Condition cnd) {
        return listPageMap(pageNumber, pageSize, Sqls.create("SELECT * FROM " + getEntity().getTableName() + " $condition").setCondition(cnd));
    }
}
