package io.v.nutz.service;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.base.service.BaseService;
import io.v.nutz.modules.models.PageForm;

import org.nutz.dao.sql.Sql;

/**
 * The service every part's models use: the project's BaseService, bound to one model.
 */
public interface ViService<T> extends BaseService<T> {

    /** One page (the form's number and size) of a query's rows, each a map keyed by column label. */
    Pagination list(PageForm pageForm, Sql sql);
}
