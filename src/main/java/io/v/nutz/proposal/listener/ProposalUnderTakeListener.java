/*
 * Keeps the ProposalUndertake table in step with Sys_unit changes that arrive through the
 * SysCommonDataChange callback. Only events for a class whose simple name matches Sys_unit are
 * handled. An insert copies the new unit into an undertake row, and an update copies only the unit
 * name across. A delete removes the undertake row by id.
 */
package io.v.nutz.proposal.listener;

import cn.hutool.core.bean.BeanUtil;

import io.v.nutz.base.event.SysCommonDataChange;
import io.v.nutz.base.event.SysCommonDataChangeType;
import io.v.nutz.proposal.models.ProposalUndertake;
import io.v.nutz.sys.models.Sys_unit;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean
public class ProposalUnderTakeListener implements SysCommonDataChange {

    @Inject
    private Dao dao;


    @Override
    public void exec(SysCommonDataChangeType changeType, Class<?> sysUnitClass, String bizId) {
        // Classes are compared by simple name only, so any class named Sys_unit passes regardless
        // of package.
        if (sysUnitClass.getSimpleName().equals(Sys_unit.class.getSimpleName())) {
            switch (changeType) {
                case INSERT:
                    Sys_unit sys_unit = dao.fetch(Sys_unit.class, bizId);
                    // copyProperties fills a new ProposalUndertake from the properties it shares
                    // by name with the fetched unit.
                    ProposalUndertake basicUnit = BeanUtil.copyProperties(sys_unit, ProposalUndertake.class);
                    dao.insert(basicUnit);
                    break;
                case UPDATE:
                    sys_unit = dao.fetch(Sys_unit.class, bizId);
                    // The undertake row is located by bizId, the unit's id that the insert copied,
                    // so a changed unit code still finds it; a unit without one has nothing to update.
                    ProposalUndertake undertake = dao.fetch(ProposalUndertake.class, bizId);
                    if (undertake == null) {
                        break;
                    }
                    undertake.setUnitName(sys_unit.getName());
                    dao.updateIgnoreNull(undertake);
                    break;
                case DELETE:
                    // DELETE does no fetch; if no undertake row has id equal to bizId, nothing is
                    // cleared.
                    dao.clear(ProposalUndertake.class, Cnd.where("id", "=", bizId));
                    break;
                default:
                    break;
            }
        }
    }
}
