package io.v.nutz.member.handle;

import io.v.nutz.member.model.MemberApplyRecord;
import io.v.nutz.modules.models.Audit;
import io.v.nutz.util.ShiroUtil;

import java.util.Date;

import org.nutz.dao.Dao;
import org.nutz.mvc.Mvcs;

/**
 * The steps of a membership application; each moves a record on to its next state.
 */
public enum MemberApplyAuditHandle {

    /** The signed-in user applies: the record waits for the department union's review (state 10). */
    CREATE {
        @Override
        public MemberApplyRecord next(MemberApplyRecord record, Audit audit) {
            record.setUserId(ShiroUtil.getUserId()).setUnionId((String) ShiroUtil.getPrincipalProperty("unionid")).setApplyTime(new Date()).setStateId(10);
            return Mvcs.getIoc().get(Dao.class).insert(record);
        }
    };

    public abstract MemberApplyRecord next(MemberApplyRecord record, Audit audit);
}
