/*
 * Serves the case-check step of the proposal workflow: a paged listing and a batch audit. pageData
 * builds one native SQL query joining each proposal to its creator, state, type, meeting,
 * delegation, dictionary names and its host and assisting reply units. It then adds state filters
 * and the shared search and sort conditions through one Cnd. audit runs in a transaction. It
 * stores one ProposalAudit, then moves every listed proposal to the same next state. When a second
 * reply is requested, it also adds a fresh host reply row.
 */
package io.v.nutz.proposal.services.impl;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.modules.models.PageForm;
import io.v.nutz.proposal.constants.ProposalState;
import io.v.nutz.proposal.constants.ProposalStateDirectionEnum;
import io.v.nutz.proposal.models.ProposalAudit;
import io.v.nutz.proposal.models.ProposalInfo;
import io.v.nutz.proposal.models.ProposalReply;
import io.v.nutz.proposal.models.ProposalSearch;
import io.v.nutz.proposal.services.ProposalCaseCheckService;
import io.v.nutz.proposal.services.ProposalCommonService;
import io.v.nutz.proposal.services.ProposalProcessService;
import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.sys.models.User;

import java.util.ArrayList;
import java.util.List;

import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.aop.Aop;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.json.Json;
import org.nutz.lang.Lang;
import org.nutz.lang.Strings;
import org.nutz.lang.random.R;
import org.nutz.lang.util.NutMap;

@IocBean(args = {"refer:dao"})
public class ProposalCaseCheckServiceImpl extends ViServiceImpl implements ProposalCaseCheckService {


    @Inject
    private ProposalProcessService proposalProcessService;
    @Inject
    private ProposalCommonService proposalCommonService;

    public ProposalCaseCheckServiceImpl(Dao dao) {
        super(dao);
    }

    @Override
    public Pagination pageData(PageForm page, ProposalSearch search) {
        Cnd cnd = Cnd.NEW();
        // $condition is replaced by the Cnd bound through setCondition, so the WHERE, GROUP BY and
        // ORDER BY all come from cnd. The CONCAT shows a fixed placeholder text when there is no
        // assisting unit. isConjoin is true when any proposal_conjoin row holds this proposal's id
        // inside its proposalIds JSON array.
        Sql sql = Sqls.create("SELECT\n" +
                "\tinfo.*,\n" +
                "\tsu.username,\n" +
                "\tsu.loginname,\n" +
                "\tstate.stateName,\n" +
                "\tstate.stateColor,\n" +
                "\ttype.typeCode,\n" +
                "\ttype.typeName,\n" +
                "\tjdh.jdhallname meetingName,\n" +
                "\tdbt.`code` delegationCode,\n" +
                "\tdbt.dbtname delegationName,\n" +
                "\tmanner.`name` mannerName,\n" +
                "\tresult.`name` resultName,\n" +
                "\tCONCAT('主办（',zbpu.unitName,'）,','协办（',IF(ISNULL(xbpu.unitName),'无',xbpu.unitName) ,'）') AS underTakeNames,\n" +
                "\t(\n" +
                " \t SELECT\n" +
                "  \t    count( 1 ) > 0\n" +
                "     FROM\n" +
                "        proposal_conjoin\n" +
                "     where JSON_CONTAINS (proposalIds,JSON_QUOTE(info.id))\n" +
                "    ) AS isConjoin,\n" +
                "     lalevel.`name` laLevelName\n" +
                "FROM\n" +
                "\tproposal_info info\n" +
                "\tLEFT JOIN sys_user su ON su.id = info.createUser\n" +
                "\tLEFT JOIN proposal_state state ON state.stateCode = info.stateCode\n" +
                "\tLEFT JOIN proposal_type type ON type.id = info.typeId\n" +
                "\tLEFT JOIN jdh_jdhxx jdh ON jdh.id = info.teacherMeetingId\n" +
                "\tLEFT JOIN jdh_dbt dbt ON dbt.id = info.delegationId\n" +
                "\tLEFT JOIN sys_dict manner ON manner.`code` = info.mannerCode\n" +
                "\tLEFT JOIN sys_dict result ON result.`code` = info.resultCode\n" +
                "\tLEFT JOIN sys_dict lalevel ON lalevel.`code` = info.determineTypeCode\n" +
                "\tLEFT JOIN proposal_reply zbpr ON zbpr.proposalId = info.id\n" +
                "    AND zbpr.undertakeType = 1\n" +
                "    LEFT JOIN proposal_undertake zbpu ON zbpu.id = zbpr.replyUnitId\n" +
                "    LEFT JOIN proposal_reply xbpr ON xbpr.proposalId = info.id\n" +
                "    AND xbpr.undertakeType = 2\n" +
                "    LEFT JOIN proposal_undertake xbpu ON xbpu.id = xbpr.replyUnitId\n" +
                "$condition\n");
        // The reply joins can yield several rows per proposal (for example, two assisting replies
        // give two rows), so grouping by info.id keeps one row per proposal.
        cnd.groupBy("info.id");

        //已交办和未交办
        if (Strings.isNotBlank(search.getIsAudit())) {
            // isAudit "true" lists proposals already past CASE_CHECK, and any other non-blank
            // value such as "false" lists those exactly at CASE_CHECK. A blank value falls to the
            // >= branch and lists both.
            cnd.and("info.stateCode", search.getIsAudit().equals("true") ? ">" : "=", ProposalState.CASE_CHECK);
        } else {
            cnd.and("info.stateCode", ">=", ProposalState.CASE_CHECK);
        }
        // The same Cnd is handed to sortAndSearch before it is bound to the SQL, so anything it
        // adds ends up in $condition.
        proposalCommonService.sortAndSearch(cnd, page, search);
        sql.setCondition(cnd);
        return listPageMap(page.getPageNumber(), page.getPageSize(), sql);
    }

    @Aop("txREAD_COMMITTED")
    @Override
    public void audit(List<String> proposalIds, ProposalAudit audit, boolean caseCheckNeedSecondReply, boolean caseCheckNeedSecondAudit) {


        // The two decision flags are serialized into the audit's other field, so the stored audit
        // record carries the choice made.
        audit.setOther(Json.toJson(NutMap.NEW()
                .addv("caseCheckNeedSecondReply", caseCheckNeedSecondReply)
                .addv("caseCheckNeedSecondAudit", caseCheckNeedSecondAudit)
        ));

        // The audit is inserted before the loop because each proposal then stores audit.getId() as
        // a link to this record.
        dao().insert(audit);

        // Every proposal in the batch gets the same target state: UNITREPLY when a second reply is
        // needed, otherwise the state the process service reports as following CASE_CHECK.
        int auditAfterStateCode = caseCheckNeedSecondReply ? ProposalState.UNITREPLY : proposalProcessService.getSomeNodeNextStateCode(ProposalState.CASE_CHECK, ProposalStateDirectionEnum.NEXT);

        for (String id : proposalIds) {
            ProposalInfo info = dao().fetch(ProposalInfo.class, id);
            info.setCaseCheckNeedSecondReply(caseCheckNeedSecondReply);
            info.setCaseCheckNeedSecondAudit(caseCheckNeedSecondAudit);

            // Audit ids accumulate across repeated case checks; for example, an existing [a1]
            // becomes [a1, a2]. A null or empty list is replaced by a new one first.
            List<String> caseCheckAuditIdList = info.getCaseCheckAuditId();
            if (Lang.isEmpty(caseCheckAuditIdList)) {
                caseCheckAuditIdList = new ArrayList<>();
            }
            caseCheckAuditIdList.add(audit.getId());
            info.setCaseCheckAuditId(caseCheckAuditIdList);

            info.setStateCode(auditAfterStateCode);

            if (caseCheckNeedSecondReply) {
                // 建议重新进入退交环节
                ProposalReply hostReply = dao().fetch(ProposalReply.class, Cnd.where("proposalId", "=", id).and("underTakeType", "=", 1).desc("replyNumber"));
                // A new row with a fresh UU32 id is inserted instead of updating hostReply, so the
                // earlier host reply row stays unchanged.
                ProposalReply hostReplyAgain = new ProposalReply();
                hostReplyAgain.setId(R.UU32());
                hostReplyAgain.setProposalId(id);
                hostReplyAgain.setReplyUnitId(hostReply.getReplyUnitId());
                hostReplyAgain.setUndertakeType(1);

                // 主办再次回复+1，主办再次审核+1
                hostReplyAgain.setReplyNumber(hostReply.getReplyNumber() + 1);
                hostReplyAgain.setLeaderCheckNumber(hostReply.getLeaderCheckNumber() + 1);

                // 未回复
                hostReplyAgain.setIsReply(false);

                // 需要二次审核时，领导审核状态重置为未审核
                hostReplyAgain.setIsLeaderAudit(!caseCheckNeedSecondAudit);
                hostReplyAgain.setLeaderId(null);
                hostReplyAgain.setLeaderCheckTime(null);
                hostReplyAgain.setLeaderCheckOpinion(null);

                // Chain.from turns the new reply object into column/value pairs for the insert.
                dao().insert(ProposalReply.class, Chain.from(hostReplyAgain));
            }
            if (!caseCheckNeedSecondReply) {
                User user = dao().fetch(User.class, Cnd.where("id", "=", info.getCreateUser()));
            }
            // One update per proposal persists the flags, the extended audit id list and the new
            // state together.
            dao().updateIgnoreNull(info);
        }


    }

}
