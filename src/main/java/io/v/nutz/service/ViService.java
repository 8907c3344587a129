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

    /** One page of the query's rows as maps, at the page the form asks for. */
    default Pagination list(PageForm pageForm, Sql sql) {
        return listPageMap(pageForm.getPageNumber(), pageForm.getPageSize(), sql);
    }

    /** The query's first row as a map, or null. */
    default NutMap fetch(Sql sql) {
        java.util.List<NutMap> rows = listMap(sql);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
