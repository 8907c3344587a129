package io.v.nutz;

import io.v.nutz.sys.services.SysUserService;
import io.v.nutz.task.services.TaskPlatformService;
import io.v.nutz.util.ViResource;
import io.v.nutz.web.commons.base.Globals;

import org.nutz.boot.NbApp;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.util.Daos;
import org.nutz.integration.shiro.ShiroActionFilter;
import org.nutz.ioc.Ioc;
import org.nutz.ioc.impl.PropertiesProxy;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Files;
import org.nutz.lang.Strings;
import org.nutz.mvc.annotation.By;
import org.nutz.mvc.annotation.Encoding;
import org.nutz.mvc.annotation.Filters;
import org.nutz.mvc.annotation.IocBy;

/**
 * Starts NutzBoot: Jetty, Nutz MVC over every io.v.nutz module with Shiro's annotations checked, the
 * tables of the @Table models, then the SQL file with the tables no model holds and the seed rows.
 */
@IocBean(create = "init")
@IocBy(args = {"*io.v.nutz.service.impl.ViServiceIocLoader"})
@Encoding(input = "UTF-8", output = "UTF-8")
@Filters(@By(type = ShiroActionFilter.class, args = "/mobile/cas/login"))
public class MainLauncher {

    @Inject
    private Dao dao;

    @Inject
    private PropertiesProxy conf;

    @Inject("refer:$ioc")
    private Ioc ioc;

    public void init() {
        Globals.load(conf);
        Daos.createTablesInPackage(dao, "io.v.nutz", false);
        Daos.migration(dao, "io.v.nutz", true, false, false);
        String script = Files.read(conf.get("db.init.sql", "db/init.sql"));
        for (String statement : script.split(";\\s*\\n")) {
            if (Strings.isNotBlank(statement)) {
                dao.execute(Sqls.create(statement));
            }
        }
        // roles and menus cached from a run before (init.sql may have granted new ones, models may have changed)
        ioc.getByType(SysUserService.class).clearCache();
        ViResource.load(ioc);
        ioc.get(TaskPlatformService.class).loadTasks();
    }

    public static void main(String[] args) throws Exception {
        new NbApp().setArgs(args).setMainPackage("io.v.nutz").run();
    }
}
