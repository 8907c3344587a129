package io.v.nutz.base.page;

import java.util.List;

/**
 * wk-framework's Pagination under the project's name: the project's BaseService.listPage returns it.
 */
public class Pagination extends cn.wizzer.framework.page.Pagination {

    public Pagination(int pageNo, int pageSize, int totalCount, List list) {
        super(pageNo, pageSize, totalCount, list);
    }
}
