/*
 * Answers audit lookups with plain SQL through the injected Dao. It maps a site id to the module
 * name of the site's type, and a module name to its first state code.
 */
package io.v.nutz.activity.services.impl;

import io.v.nutz.activity.services.ActivityCommonService;

import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean
public class ActivityCommonServiceImpl implements ActivityCommonService {

    @Inject
    private Dao dao;

    @Override
    public String findModuleNameByActivityId(String siteId) {
        // Matches activity_site_info.id, then joins the site's typeId to activity_type to read
        // moduleName from the first row.
        Sql sql = Sqls.create("SELECT t.moduleName FROM activity_site_info s JOIN activity_type t ON t.id = s.typeId WHERE s.id = @id")
                .setParam("id", siteId).setCallback(Sqls.callback.str());
        return dao.execute(sql).getString();
    }

    @Override
    public Integer findStartStateCodeByModuleName(String moduleName) {
        // The lowest stateId counts as the start: for a module with states 1, 2 and 5 this returns
        // 1.
        Sql sql = Sqls.create("SELECT stateId FROM audit_state WHERE module = @module ORDER BY stateId LIMIT 1")
                .setParam("module", moduleName).setCallback(Sqls.callback.integer());
        return dao.execute(sql).getObject(Integer.class);
    }
}
