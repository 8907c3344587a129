package io.v.nutz.service;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.base.service.BaseService;
import io.v.nutz.modules.models.PageForm;

import org.nutz.dao.Condition;

/**
 * The service every part's models use: the project's BaseService, bound to one model.
 */
public interface ViService<T> extends BaseService<T> {

    /** One page (the form's number and size) of the model's rows that match cnd. */
    Pagination list(PageForm pageForm, Condition cnd);

    /** One page of the model's rows that match cnd, each row as a map keyed by column. */
    Pagination listPageMap(Integer pageNumber, int pageSize, Condition cnd);
}
