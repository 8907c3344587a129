/*
 * Service for Hd_subject entities, built by the Ioc container with the dao bean; all its behaviour
 * comes from ViServiceImpl.
 */
package io.v.nutz.hd.services.impl;

import io.v.nutz.hd.models.Hd_subject;
import io.v.nutz.hd.services.HdSubjectService;
import io.v.nutz.service.impl.ViServiceImpl;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class HdSubjectServiceImpl extends ViServiceImpl<Hd_subject> implements HdSubjectService {
    public HdSubjectServiceImpl(Dao dao) {
        super(dao);
    }
}
