/*
 * Adds row-as-map, row-as-object and page-form queries to the framework's base service. Each query
 * sets a callback on a Nutz Sql, runs it through the Dao and reads the Sql's result list. fetch
 * builds on listMap. The two list overloads pass a form's number and size on to the paging calls.
 * listPageMap with a condition wraps this service's table in a SELECT before paging it.
 */
package io.v.nutz.base.service.impl;

import io.v.nutz.base.page.Pagination;
import io.v.nutz.base.service.BaseService;
import io.v.nutz.base.service.SimpleService;
import io.v.nutz.modules.models.PageForm;

import java.util.List;

import org.nutz.dao.Condition;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.lang.util.NutMap;

/**
 * wk-framework's BaseServiceImpl with the project's extra calls. Registered once, unbound to a model,
 * as the bean "baseService" (ioc/base.js) that every {@code @Inject BaseService baseService} takes.
 */
public class BaseServiceImpl<T> extends cn.wizzer.framework.base.service.BaseServiceImpl<T> implements BaseService<T>, SimpleService<T> {

    /**
     * The Dao goes to the framework base class, which the dao() calls below use.
     */
    public BaseServiceImpl(Dao dao) {
        super(dao);
    }

    @Override
    public List<NutMap> listMap(Sql sql) {
        // The callback is set before execute because it is what collects the rows that getList
        // then reads.
        sql.setCallback(Sqls.callback.maps());
        dao().execute(sql);
        return sql.getList(NutMap.class);
    }

    @Override
    public NutMap fetch(Sql sql) {
        List<NutMap> list = listMap(sql);
        // An empty result gives null rather than an exception; with several rows, every row after
        // the first is dropped.
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public <R> List<R> listEntity(Sql sql, Class<R> klass) {
        sql.setCallback(Sqls.callback.entities());
        // The entity of klass tells the entities callback how to map column labels to fields, so
        // both must be set before execute.
        sql.setEntity(dao().getEntity(klass));
        dao().execute(sql);
        return sql.getList(klass);
    }

    @Override
    public Pagination listPage(Integer pageNumber, int pageSize, Sql sql) {
        cn.wizzer.framework.page.Pagination page = super.listPage(pageNumber, pageSize, sql);
        // The framework builds the page, and its four values are copied into the project's
        // subclass so this override can return the narrower type.
        return new Pagination(page.getPageNo(), page.getPageSize(), page.getTotalCount(), page.getList());
    }

    @Override
    public cn.wizzer.framework.page.Pagination list(PageForm pageForm, Condition cnd) {
        return listPage(pageForm.getPageNumber(), pageForm.getPageSize(), cnd);
    }

    @Override
    public cn.wizzer.framework.page.Pagination list(PageForm pageForm, Sql sql) {
        // A null form fails here with a NullPointerException.
        return listPageMap(pageForm.getPageNumber(), pageForm.getPageSize(), sql);
    }

    @Override
    public cn.wizzer.framework.page.Pagination listPageMap(Integer pageNumber, Integer pageSize, Condition cnd) {
        // Nutz fills $condition from setCondition. The table name comes from this service's own
        // entity.
        Sql sql = Sqls.create("SELECT * FROM " + getEntity().getTableName() + " $condition");
        sql.setCondition(cnd);
        return listPageMap(pageNumber, pageSize, sql);
    }
}
