package io.v.nutz.service;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.base.service.BaseService;
import io.v.nutz.modules.models.PageForm;

import org.nutz.dao.sql.Sql;
import org.nutz.lang.util.NutMap;

/**
 * The service every part's models use: the project's BaseService, bound to one model.
 */
public interface ViService<T> extends BaseService<T> {

    /** The first row of a query as a map keyed by column label (an empty map when there is none). */
    NutMap fetch(Sql sql);

    /** One page (the form's number and size) of a query's rows as maps. */
    Pagination list(PageForm page, Sql sql);
}
