/*
 * Looks up dictionary entries with ViServiceImpl's fetch and query, after IoC injects the dao bean
 * through the constructor.
 */
package io.v.nutz.sys.services.impl;

import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.sys.models.Sys_dict;
import io.v.nutz.sys.services.SysDictService;

import java.util.ArrayList;
import java.util.List;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class SysDictServiceImpl extends ViServiceImpl<Sys_dict> implements SysDictService {

    public SysDictServiceImpl(Dao dao) {
        super(dao);
    }

    @Override
    public List<Sys_dict> getSubListByCode(String code) {
        // Takes the entry with this code; if several rows share the code, fetch returns only one
        // of them.
        Sys_dict dict = fetch(Cnd.where("code", "=", code));
        // An unknown code gives an empty list that can be modified, not null.
        if (dict == null) {
            return new ArrayList<>();
        }
        // A child whose disabled is null is left out too, because "= false" never matches NULL in
        // SQL.
        return query(Cnd.where("parentId", "=", dict.getId()).and("disabled", "=", false).asc("location"));
    }
}
