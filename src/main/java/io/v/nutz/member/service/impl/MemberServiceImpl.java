/*
 * Service for MemberApplyRecord entities, built by the Ioc container with the dao bean; all its
 * behaviour comes from ViServiceImpl.
 */
package io.v.nutz.member.service.impl;

import io.v.nutz.member.model.MemberApplyRecord;
import io.v.nutz.member.service.MemberService;
import io.v.nutz.service.impl.ViServiceImpl;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class MemberServiceImpl extends ViServiceImpl<MemberApplyRecord> implements MemberService {

    public MemberServiceImpl(Dao dao) {
        super(dao);
    }
}
