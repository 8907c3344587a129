/*
 * Service for Hd_subject_reply entities, built by the Ioc container with the dao bean; all its
 * behaviour comes from ViServiceImpl.
 */
package io.v.nutz.hd.services.impl;

import io.v.nutz.hd.models.Hd_subject_reply;
import io.v.nutz.hd.services.HdSubjectReplyService;
import io.v.nutz.service.impl.ViServiceImpl;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class HdSubjectReplyServiceImpl extends ViServiceImpl<Hd_subject_reply> implements HdSubjectReplyService {
    public HdSubjectReplyServiceImpl(Dao dao) {
        super(dao);
    }
}
