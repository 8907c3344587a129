/*
 * Finds the state code just after or just before a given code in proposal_state, by numeric order.
 */
package io.v.nutz.proposal.services.impl;

import io.v.nutz.proposal.constants.ProposalStateDirectionEnum;
import io.v.nutz.proposal.services.ProposalProcessService;

import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean
public class ProposalProcessServiceImpl implements ProposalProcessService {

    @Inject
    private Dao dao;

    @Override
    public int getSomeNodeNextStateCode(int stateCode, ProposalStateDirectionEnum direction) {
        // With codes 10, 20 and 30, NEXT of 20 gives 30 and PREV of 20 gives 10. NEXT of 25 also
        // gives 30, because the input code need not exist in the table.
        Sql sql = Sqls.fetchInt(direction == ProposalStateDirectionEnum.NEXT
                ? "SELECT MIN(stateCode) FROM proposal_state WHERE stateCode > @stateCode"
                : "SELECT MAX(stateCode) FROM proposal_state WHERE stateCode < @stateCode");
        dao.execute(sql.setParam("stateCode", stateCode));
        return sql.getInt(stateCode);
    }
}
