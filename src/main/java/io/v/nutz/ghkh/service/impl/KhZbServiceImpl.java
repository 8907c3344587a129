/*
 * Nutz IoC bean for indicators that loads one indicator with its contents and their standards in
 * two link-fetch passes.
 */
package io.v.nutz.ghkh.service.impl;

import io.v.nutz.ghkh.model.Kh_zb;
import io.v.nutz.ghkh.service.KhZbService;
import io.v.nutz.service.impl.ViServiceImpl;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class KhZbServiceImpl extends ViServiceImpl<Kh_zb> implements KhZbService {

    public KhZbServiceImpl(Dao dao) {
        super(dao);
    }

    @Override
    public Kh_zb khzb(String id) {
        // Contents must be loaded first, because the next line walks zb.getNrs().
        Kh_zb zb = fetchLinks(fetch(id), "nrs");
        // One fetchLinks call per content; an indicator with three contents makes three calls. The
        // zp and sh slots of each standard are left unset.
        zb.getNrs().forEach(nr -> fetchLinks(nr, "bzs"));
        return zb;
    }
}
