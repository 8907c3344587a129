package io.v.nutz.base.service;

import java.util.List;

import org.nutz.dao.sql.Sql;
import org.nutz.lang.util.NutMap;

/**
 * wk-framework's BaseService with the calls this project adds.
 */
public interface BaseService<T> extends cn.wizzer.framework.base.service.BaseService<T> {

    /** Runs a query and gives each row as a map keyed by column label. */
    List<NutMap> listMap(Sql sql);
}
