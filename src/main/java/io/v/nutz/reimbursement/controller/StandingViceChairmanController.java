/*
 * Runs the standing vice chairman step of the reimbursement approval flow. It serves the step's
 * HTML page, a paged JSON list of reimbursements and a review action. pageData joins each
 * reimbursement with its user, its condolence or activity record and its audit state name and
 * colour, then fills the SQL's $condition placeholder with filters built from the request.
 * doReview first inserts an audit or review record and stores its id on the linked activity or
 * condolence row, together with that row's new state. It then updates the reimbursement row that
 * points at the same id, running these writes one after another in that order.
 */
package io.v.nutz.reimbursement.controller;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.dao.CndPlus;
import io.v.nutz.jf.model.ActivityBx;
import io.v.nutz.jf.service.ActivityBxService;
import io.v.nutz.modules.models.Audit;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.modules.models.Review;
import io.v.nutz.modules.services.AuditService;
import io.v.nutz.modules.services.ReviewService;
import io.v.nutz.reimbursement.constants.ReimbursementState;
import io.v.nutz.reimbursement.models.Reimbursement;
import io.v.nutz.service.ViService;
import io.v.nutz.sys.services.SysSignatureService;
import io.v.nutz.web.commons.utils.ShiroUtil;
import io.v.nutz.zgfw.model.condolence.Condolence;
import io.v.nutz.zgfw.service.CondolenceService;

import java.util.Date;
import java.util.regex.Pattern;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

/***
 * 层级：常务副理事长（面向用户）
 */
@At("/platform/reimbursement/StandingViceChairman")
@IocBean
@RequiresAuthentication
@Ok("json")
public class StandingViceChairmanController {
	/**
	 * Accepts a bare identifier or one qualified by a single dot: "rei.title" matches, while
	 * "a.b.c" or "title desc" do not. pageData only passes the client's search column into the
	 * LIKE clause when the whole name matches.
	 */
	private static final Pattern COLUMN_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?");

	@Inject("Reimbursement")
	private ViService<Reimbursement> reimbursementViService;

	@Inject
	private ActivityBxService activityBxService;

	@Inject
	private SysSignatureService sysSignatureService;

	@Inject
	private AuditService auditService;
	@Inject
	private ReviewService reviewService;
	@Inject
	private CondolenceService condolenceService;

	/**
	 * 首页
	 * 
	 */
	@At("")
	@Ok("beetl:/platform/reimbursement/StandingViceChairman.html")
	@RequiresPermissions("reimbursement.StandingViceChairman")
	public void index() {
	}

	/**
	 * 分页查询
	 */
	@At
	@ViReturn
	public Object pageData(boolean isAudit, PageForm page, String unitId, Integer year, String unionId,
			Integer reiItemId) {
		Sql sql = Sqls.create(""
				+ "SELECT\n" + "	rei.*,\n" + "	us.unionname,\n" + "	state.stateColor,\n"
				+ " 	state.stateName\n" + "FROM\n" + "	`reimbursement` rei\n"
				+ "	LEFT JOIN `user` us ON us.id = rei.userid\n"
				+ "	LEFT JOIN condolence con ON con.id = rei.reimbursementId\n"
				+ " 	LEFT JOIN activity_bx bx ON bx.id = rei.reimbursementId\n"
				+ "	LEFT JOIN audit_state state ON rei.State = state.stateId $condition\n");
		CndPlus cnd = CndPlus.create();
		// With isAudit true the list shows rows already past this step (state greater than
		// STANDING_VICE_CHAIRMAN); with false it shows rows waiting at it.
		cnd.and("rei.State", isAudit ? ">" : "=", ReimbursementState.STANDING_VICE_CHAIRMAN);
		Vi.cndPlus(cnd, "rei.reimbursementItemId", "=", reiItemId);
		Vi.cndPlus(cnd, "YEAR(rei.applyTime)", "=", year);
		Vi.cndPlus(cnd, "us.unitid", "=", unitId);
		Vi.cndPlus(cnd, "us.unionid", "=", unionId);
		// The search column must match COLUMN_NAME before it is placed in the query.
		if (Vi.isNotBlank(page.getSearchName(), page.getSearchKeyword())
				&& COLUMN_NAME.matcher(page.getSearchName()).matches()) {
			cnd.where().andLike(page.getSearchName(), page.getSearchKeyword());
		}
		// Newest applications come first.
		cnd.desc("rei.applyTime");
		// The condition is rendered into the $condition placeholder at the end of the join.
		sql.setCondition(cnd);
		// Rows come back as maps, not entities, because each row mixes reimbursement columns with
		// the joined unionname, stateColor and stateName.
		return reimbursementViService.listPageMap(page.getPageNumber(), page.getPageSize(), sql);
	}

	/**
	 * 执行层级的审核
	 */
	@At
	@ViReturn
	@RequiresPermissions("reimbursement.StandingViceChairman")
	public Object doReview(String id, Boolean flag, Audit audit, Review review, Integer reimbursementItemId) {
		// 通过 state = 3100 不通过 state = 3095
		if (reimbursementItemId != 4) {
			// Item 4 takes the review/condolence branch below; every other item records an audit
			// and updates the activity_bx row.
			audit.setLoginname(ShiroUtil.getPrincipalProperty("loginname").toString());
			audit.setUsername(ShiroUtil.getPrincipalProperty("username").toString());
			// 同意的id需要添加到关联表中
			audit.setAuditTime(new Date());
			// The inserted audit is used for its id, which links the activity row to this
			// decision.
			audit = auditService.insert(audit);
			ActivityBx activityBx = activityBxService.fetch(id);
			activityBx.setStanding_vice_chairman_audit_id(audit.getId());
			activityBx.setState_id(flag ? "3100" : "3095");
			// Only the non-null fields are written, so the rest of the fetched activity row is
			// left unchanged.
			activityBxService.updateIgnoreNull(activityBx);
		} else {
			review.setLoginname(ShiroUtil.getPrincipalProperty("loginname").toString());
			review.setUsername(ShiroUtil.getPrincipalProperty("username").toString());
			review.setTime(DateUtil.getDate());
			// The inserted review supplies the id that is stored on the condolence row.
			review = reviewService.insert(review);
			Condolence condolence = condolenceService.fetch(id);
			condolence.setExecutive_chairman_review(review.getId());// 执行立场主席审核
			condolence.setState_id(flag ? "3100" : "3095");
			condolenceService.updateIgnoreNull(condolence);
		}
		// The reimbursement is found through its reimbursementId column, so id must be the
		// activity or condolence id, not the reimbursement's own id.
		Reimbursement reimbursement = reimbursementViService
				.fetch(Cnd.where("reimbursementId", "=", id));
		// Approval here sets SUCCESSFUL_REIMBURSEMENT directly, and rejection sets
		// STANDING_VICE_CHAIRMAN_FAIL.
		reimbursement
				.setState(flag ? ReimbursementState.SUCCESSFUL_REIMBURSEMENT : ReimbursementState.STANDING_VICE_CHAIRMAN_FAIL);
		reimbursementViService.updateIgnoreNull(reimbursement);
		return null;
	}

}
