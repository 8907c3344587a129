package io.v.nutz.data.constant;

import io.v.nutz.sys.models.Sys_unit;
import io.v.nutz.util.ViResource;

import java.util.List;

import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;

/**
 * The data pulled in from the school's source systems: units come from the table unit_source
 * (the columns of sys_unit), as users come into user_source.
 */
public class SourceData {

    public static List<Sys_unit> units() {
        Dao dao = ViResource.ioc.get(Dao.class);
        Sql sql = Sqls.queryEntity("SELECT * FROM unit_source ORDER BY id");
        sql.setEntity(dao.getEntity(Sys_unit.class));
        dao.execute(sql);
        return sql.getList(Sys_unit.class);
    }
}
