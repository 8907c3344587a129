package io.v.nutz.base.service;

import io.v.nutz.base.page.Pagination;
import io.v.nutz.modules.models.PageForm;

import java.util.List;

import org.nutz.dao.Condition;
import org.nutz.dao.sql.Sql;
import org.nutz.lang.util.NutMap;

/**
 * wk-framework's BaseService with the calls this project adds.
 */
public interface BaseService<T> extends cn.wizzer.framework.base.service.BaseService<T> {

    /** Runs a query and gives each row as a map keyed by column label. */
    List<NutMap> listMap(Sql sql);

    /** The first row of a query as a map keyed by column label, or null. */
    NutMap fetch(Sql sql);

    /** Runs a query and gives each row as an object of the given class, filled by column label. */
    <R> List<R> listEntity(Sql sql, Class<R> klass);

    @Override
    Pagination listPage(Integer pageNumber, int pageSize, Sql sql);

    /** One page (the form's number and size) of this model's rows that match the condition. */
    cn.wizzer.framework.page.Pagination list(PageForm pageForm, Condition cnd);

    /** One page (the form's number and size) of a query's rows, each a map keyed by column label. */
    cn.wizzer.framework.page.Pagination list(PageForm pageForm, Sql sql);

    /** One page of this model's rows that match the condition, each a map keyed by column name. */
    cn.wizzer.framework.page.Pagination listPageMap(Integer pageNumber, Integer pageSize, Condition cnd);
}
