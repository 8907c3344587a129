/*
 * Builds the data board for proposals: a paged list of proposals for one board tab, and one row of
 * counts for all the tabs. pageData joins each proposal to its creator, state, type, meeting,
 * delegation, dictionary labels and reply units. It then narrows the rows by tab, meeting and the
 * caller's roles, pages them through the inherited list, and adds reply details from
 * ProposalHandlingProgressService to each row. numData computes every tab count in one statement
 * of scalar subqueries, using the same role-based union restriction. Both methods read the current
 * Shiro subject, so they must run with a bound user.
 */
package io.v.nutz.proposal.services.impl;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.base.utils.Vi;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.proposal.constants.ProposalState;
import io.v.nutz.proposal.models.ProposalSearch;
import io.v.nutz.proposal.services.ProposalDataBoardService;
import io.v.nutz.proposal.services.ProposalHandlingProgressService;
import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.util.ShiroUtil;

import java.util.List;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.SqlExpressionGroup;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Lang;
import org.nutz.lang.Strings;
import org.nutz.lang.util.NutMap;

/**
 * Built by the IoC container, which passes the dao bean to the constructor and on to
 * ViServiceImpl.
 */
@IocBean(args = {"refer:dao"})
public class ProposalDataBoardServiceImpl extends ViServiceImpl implements ProposalDataBoardService {

    // Supplies getMangeUnionStr, which is spliced into an IN clause to restrict H04 users in both
    // methods.
    @Inject
    private Vi vi;

    @Inject
    private ProposalHandlingProgressService proposalHandlingProgressService;

    public ProposalDataBoardServiceImpl(Dao dao) {
        super(dao);
    }

    @Override
    public Pagination pageData(PageForm page, ProposalSearch search, String type) {
        // The reply joins can give one row per slave reply, and the GROUP BY info.id added below
        // folds these into one row per proposal. GROUP_CONCAT gathers the slave unit names into
        // pruSlave. isConjoin is true when any proposal_conjoin row's JSON proposalIds array holds
        // this proposal's id. The $condition placeholder is replaced by the Cnd built below.
        Sql sql = Sqls.create("""
                SELECT
                	info.*,
                	su.username,
                	su.loginname,
                	state.stateName,
                	state.stateColor,
                	type.typeCode,
                	type.typeName,
                	jdh.jdhallname meetingName,
                	dbt.dbtname delegationName,
                	dbt.`code` delegationCode,
                	manner.`name` mannerName,
                	result.`name` resultName,
                	( SELECT count( 1 ) > 0 FROM proposal_conjoin WHERE JSON_CONTAINS ( proposalIds, JSON_QUOTE( info.id )) ) AS isConjoin,
                	masterPu.unitName AS pruMaster,
                	masterPu.unitCode AS pruMasterCode,
                	GROUP_CONCAT(DISTINCT ( slavePu.unitName )) AS pruSlave
                FROM
                	proposal_info info
                	LEFT JOIN `user` su ON su.id = info.createUser
                	LEFT JOIN proposal_state state ON state.stateCode = info.stateCode
                	LEFT JOIN proposal_type type ON type.id = info.typeId
                	LEFT JOIN jdh_jdhxx jdh ON jdh.id = info.teacherMeetingId
                	LEFT JOIN jdh_dbt dbt ON dbt.id = info.delegationId
                	LEFT JOIN sys_dict manner ON manner.`code` = info.mannerCode
                	LEFT JOIN sys_dict result ON result.`code` = info.resultCode
                	LEFT JOIN proposal_reply masterPr ON masterPr.proposalId = info.id
                	AND masterPr.undertakeType = 1
                	LEFT JOIN proposal_underTake masterPu ON masterPu.id = masterPr.replyUnitId
                	LEFT JOIN proposal_reply slavePr ON slavePr.proposalId = info.id
                	AND slavePr.undertakeType = 2
                	LEFT JOIN proposal_underTake slavePu ON slavePu.id = slavePr.replyUnitId
                $condition
                                """);
        Cnd cnd = Cnd.NEW();
        // andEX adds the meeting clause only when the meeting id has a value, so an empty search
        // lists every meeting.
        cnd.andEX("info.teacherMeetingId", "=", search.getMeetingId());
        // A type that matches no case adds no tab filter, so only the meeting, role and
        // submitted-state filters apply. type must not be null, because a switch on a null String
        // throws.
        switch (type) {
            case "determine" -> cnd.and("info.resultCode", "=", "determine");
            case "opinion" -> cnd.and("info.resultCode", "=", "opinion");
            case "notGive" -> cnd.and("info.resultCode", "=", "notGive");
            case "delegation" -> cnd.and("info.stateCode", "=", ProposalState.DELEGATION);
            case "case" -> cnd.and("info.stateCode", "=", ProposalState.CASE);
            // The tab needs an accepted result (determine or opinion), the unit-reply state, and
            // at least one joined master or slave reply with isReply 0. The OR group is applied to
            // the joined rows before grouping, so a single unanswered reply is enough.
            case "waitUnitReply" -> {
                cnd.and("info.resultCode", "in", Lang.list("determine", "opinion"));
                cnd.and("info.stateCode", "=", ProposalState.UNITREPLY);
                SqlExpressionGroup seg = new SqlExpressionGroup();
                seg.or("masterPr.isReply", "=", 0);
                seg.or("slavePr.isReply", "=", 0);
                cnd.and(seg);
            }
            // No state clause here: any accepted proposal with at least one answered master or
            // slave reply is listed. A proposal whose units have answered only in part can
            // therefore show up here and under waitUnitReply.
            case "unitReplyFinish" -> {
                cnd.and("info.resultCode", "in", Lang.list("determine", "opinion"));
                SqlExpressionGroup seg = new SqlExpressionGroup();
                seg.or("masterPr.isReply", "=", 1);
                seg.or("slavePr.isReply", "=", 1);
                cnd.and(seg);
            }
            // Only determine results go to leader audit. The proposal must be in the leader-audit
            // state with at least one joined reply not yet leader-audited.
            case "awaitLeaderAuditReply" -> {
                cnd.and("info.resultCode", "=", "determine");
                cnd.and("info.stateCode", "=", ProposalState.LEADERAUDIT);

                SqlExpressionGroup seg = new SqlExpressionGroup();
                seg.or("masterPr.isLeaderAudit", "=", 0);
                seg.or("slavePr.isLeaderAudit", "=", 0);
                cnd.and(seg);
            }
            // Like unitReplyFinish, this has no state clause. One leader-audited reply on a
            // determine proposal is enough.
            case "LeaderAuditReplyFinish" -> {
                cnd.and("info.resultCode", "=", "determine");
                SqlExpressionGroup seg = new SqlExpressionGroup();
                seg.or("masterPr.isLeaderAudit", "=", 1);
                seg.or("slavePr.isLeaderAudit", "=", 1);
                cnd.and(seg);
            }
            case "caseCheck" -> cnd.and("info.stateCode", "=", ProposalState.CASE_CHECK);
            case "feedback" -> cnd.and("info.stateCode", "=", ProposalState.FEEDBACKSCORE);
            case "finish" -> cnd.and("info.stateCode", "=", ProposalState.FINISH);
        }
        // Users with none of sysadmin, A06 or tamange but with H04 only see proposals whose
        // creator's unionid is in the managed union list. All other users see every union.
        if (!ShiroUtil.hasAnyRoles("sysadmin", "A06", "tamange") && ShiroUtil.hasRole("H04")) {
            cnd.and("su.unionid", " in ", vi.getMangeUnionStr());
        }
        // Applied to every tab, so unsubmitted proposals never appear, whatever the type.
        cnd.and("info.stateCode", ">", ProposalState.UNSUBMIT);
        cnd.groupBy("info.id");
        sql.setCondition(cnd);
        // The inherited list runs the query with the page settings. Each row comes back as a
        // NutMap keyed by column label.
        Pagination pagination = list(page, sql);
        List<NutMap> list = pagination.getList();
        // One extra lookup is made per row on the current page, and its result is stored under the
        // key replyInfo for the caller.
        for (NutMap proMap : list) {
            List<NutMap> replyInfo = proposalHandlingProgressService.getReplyInfo(proMap.getString("id"));
            proMap.setv("replyInfo", replyInfo);
        }
        return pagination;
    }

    @Override
    public NutMap numData(String meetingId) {
        // Each column is an independent subquery, and together they yield one row. @meetingId IS
        // NULL OR ... turns off the meeting filter when no id is bound. The reply-based columns
        // count DISTINCT pr.proposalId, because one proposal can have several reply rows. The
        // waitUnitReply and awaitLeaderAuditReply columns compare against the literal state codes
        // written in the SQL, not against bound parameters.
        Sql sql = Sqls.create("""
                SELECT
                ( SELECT count( 1 ) FROM proposal_info info $left_user_unit_union_info  WHERE info.stateCode > @unSubmit $union AND (@meetingId IS NULL OR info.teacherMeetingId = @meetingId)) `all`,
                ( SELECT count( 1 ) FROM proposal_info info $left_user_unit_union_info  WHERE info.resultCode = @determine $union AND (@meetingId IS NULL OR info.teacherMeetingId = @meetingId)) `determine`,
                ( SELECT count( 1 ) FROM proposal_info info $left_user_unit_union_info  WHERE info.resultCode = @opinion $union AND (@meetingId IS NULL OR info.teacherMeetingId = @meetingId)) `opinion`,
                ( SELECT count( 1 ) FROM proposal_info info $left_user_unit_union_info  WHERE info.resultCode = @notgive $union AND (@meetingId IS NULL OR info.teacherMeetingId = @meetingId)) `notGive`,
                ( SELECT count( 1 ) FROM proposal_info info $left_user_unit_union_info  WHERE info.stateCode = @delegation_state $union AND (@meetingId IS NULL OR info.teacherMeetingId = @meetingId)) `delegation`,
                ( SELECT count( 1 ) FROM proposal_info info $left_user_unit_union_info  WHERE info.stateCode = @case_state $union AND (@meetingId IS NULL OR info.teacherMeetingId = @meetingId)) `case`,
                ( SELECT count( DISTINCT pr.proposalId ) FROM proposal_reply pr LEFT JOIN proposal_info info ON info.id = pr.proposalId $left_user_unit_union_info
                    WHERE
                		pr.isReply = 0
                		AND info.stateCode = 500
                		$union AND (@meetingId IS NULL OR info.teacherMeetingId = @meetingId)
                ) AS waitUnitReply,
                ( SELECT count( DISTINCT pr.proposalId ) FROM proposal_reply pr LEFT JOIN proposal_info info ON info.id = pr.proposalId $left_user_unit_union_info
                    WHERE
                		pr.isReply = 1
                		$union AND (@meetingId IS NULL OR info.teacherMeetingId = @meetingId)
                ) AS unitReplyFinish,
                ( SELECT count( DISTINCT pr.proposalId ) FROM proposal_reply pr LEFT JOIN proposal_info info ON info.id = pr.proposalId $left_user_unit_union_info
                    WHERE
                		pr.isLeaderAudit = 0
                		AND info.resultCode = @determine
                		AND info.stateCode = 600
                		$union AND (@meetingId IS NULL OR info.teacherMeetingId = @meetingId)
                ) AS awaitLeaderAuditReply,
                ( SELECT count( DISTINCT pr.proposalId ) FROM proposal_reply pr LEFT JOIN proposal_info info ON info.id = pr.proposalId $left_user_unit_union_info
                    WHERE
                		pr.isLeaderAudit = 1
                		AND info.resultCode = @determine
                		$union AND (@meetingId IS NULL OR info.teacherMeetingId = @meetingId)
                ) AS LeaderAuditReplyFinish,

                ( SELECT count( 1 ) FROM proposal_info info LEFT JOIN sys_user u ON info.createUser = u.id LEFT JOIN sys_unit un ON u.unitid= un.id WHERE info.stateCode = @feedbackscore_state $union AND (@meetingId IS NULL OR info.teacherMeetingId = @meetingId)) `feedback`,
                ( SELECT count( 1 ) FROM proposal_info info LEFT JOIN sys_user u ON info.createUser = u.id LEFT JOIN sys_unit un ON u.unitid= un.id WHERE info.stateCode = @finish_state $union AND (@meetingId IS NULL OR info.teacherMeetingId = @meetingId)) `finish`,
                ( SELECT count( 1 ) FROM proposal_info info LEFT JOIN sys_user u ON info.createUser = u.id LEFT JOIN sys_unit un ON u.unitid= un.id WHERE info.stateCode in (@other_state) $union AND (@meetingId IS NULL OR info.teacherMeetingId = @meetingId)) `other`
                """);
        // Joins the creator's user and unit into the proposal_info subqueries so that the $union
        // clause can test un.unionid. The last three subqueries write the same joins inline.
        sql.setVar("left_user_unit_union_info", "LEFT JOIN sys_user u ON info.createUser = u.id LEFT JOIN sys_unit un ON u.unitid= un.id");
        // a blank meeting id means no filtering by meeting
        sql.setParam("meetingId", Strings.isNotBlank(meetingId) ? meetingId : null);
        // Same role rule as pageData, but applied to the unit's unionid instead of the user's.
        // When the rule does not apply, this method sets no value for the $union placeholder.
        if (!ShiroUtil.hasAnyRoles("sysadmin", "A06", "tamange") && ShiroUtil.hasRole("H04")) {
            sql.setVar("union", "AND un.unionid in " + vi.getMangeUnionStr());
        }
        sql.setParam("unSubmit", ProposalState.UNSUBMIT);
        sql.setParam("determine", "determine");
        sql.setParam("opinion", "opinion");
        sql.setParam("notgive", "notGive");
        sql.setParam("delegation_state", ProposalState.DELEGATION);
        sql.setParam("case_state", ProposalState.CASE);
        sql.setParam("feedbackscore_state", ProposalState.FEEDBACKSCORE);
        sql.setParam("finish_state", ProposalState.FINISH);
        // other counts proposals whose state is INVIRTE or DELEGATION, bound as a list into the in
        // (@other_state) clause.
        sql.setParam("other_state", List.of(ProposalState.INVIRTE, ProposalState.DELEGATION));
        // fetch returns the single result row as a NutMap, keyed by the column aliases such as
        // all, determine, waitUnitReply and other.
        return fetch(sql);
    }
}
