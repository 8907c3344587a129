package io.v.nutz.syr;

import io.v.nutz.util.ShiroUtil;

import java.util.List;

import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;

/**
 * The unions that the signed-in union manager (H04) is in charge of.
 */
@IocBean
public class UnionUnitUtil {

    @Inject
    private Dao dao;

    /** The ids of the unions the signed-in user manages (their sys_user_role rows for the union-manager role). */
    public List<String> getUnionList() {
        Sql sql = Sqls.create("SELECT unionid FROM sys_user_role WHERE userId = @userId AND roleId = @roleId")
                .setParam("userId", ShiroUtil.getUserId()).setParam("roleId", "5d342e614e9a48288d50154bcdcc75d3")
                .setCallback(Sqls.callback.strList());
        dao.execute(sql);
        return sql.getList(String.class);
    }
}
