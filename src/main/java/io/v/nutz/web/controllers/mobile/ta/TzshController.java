/*
 * Serves a mobile page and a JSON list of ta_xx records whose state_id is 2, newest first. Each
 * record is joined to its jdh_dbt name, type and state names, and several jdh_jdhxx fields. Users
 * without sysadmin see only records whose dbt_id appears in their own sys_user_role rows under one
 * of two fixed role ids.
 */
package io.v.nutz.web.controllers.mobile.ta;

import cn.wizzer.framework.base.Result;
import cn.wizzer.framework.base.service.BaseService;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.proposal.models.ProposalInfo;
import io.v.nutz.proposal.services.ProposalInfoService;
import io.v.nutz.web.commons.utils.ShiroUtil;

import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.Static;
import org.nutz.ioc.aop.Aop;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@At({"/mobile/ta/tzsh"})
@Ok("json:full")
public class TzshController {
	
	@Inject
	private BaseService baseService;
	
	@Inject
	private ProposalInfoService proposalInfoService;
	
	@At("")
	@Ok("re")
	public String index() {
		return "beetl:/mobile/ta/tzsh.html";
	}
	
	@At
	public Object pageData(Integer pageNumber, Integer pageSize){
		Sql sql = Sqls.create("SELECT\n"
				+ "\tt.*,\n"
				+ "\tdbt.dbtname,\n"
				+ "\tlx.name typename,\n"
				+ "\tzt.name statename,\n"
				+ "\tj.jdhjs,\n"
				+ "\tj.jdhcs,\n"
				+ "\tj.jdhkqsj,\n"
				+ "\tj.jdhallname\n"
				+ "FROM\n"
				+ "\tta_xx t\n"
				+ "\tLEFT JOIN sys_user u ON u.id = t.user_id\n"
				+ "\tLEFT JOIN sys_unit n ON n.id = u.unitid\n"
				+ "\tLEFT JOIN jdh_dbt dbt on t.dbt_id = dbt.id\n"
				+ "\tLEFT JOIN proposal_type lx ON lx.id = t.type_id\n"
				+ "\tLEFT JOIN ta_state zt ON zt.id = t.state_id\n"
				+ "\tLEFT JOIN jdh_jdhxx j ON j.id = t.jdh_id $condition");
		
		// Builds one condition object so the state filter and ordering apply to every user. The
		// role-based filter is added before them only for users without sysadmin.
		Cnd cnd = Cnd.NEW();
		if (!ShiroUtil.hasRole("sysadmin")) {
			// The dbtid subquery matches sys_user_role rows for the current user id under either
			// of the two role ids, so a user linked to several dbt_id values sees all of them.
			cnd.and(new Static("t.dbt_id IN ( SELECT dbtid FROM sys_user_role WHERE userid = '" + ShiroUtil.getPrincipalProperty("id") + "' AND ( roleId = '6445f21685c5489aa212a986cfbeecce' OR roleid = 'c1765c03459840c2b621d140f575c869' ) )"));
		}
		// Only state_id 2 rows are listed here, while FytaController's list covers state_id 1
		// records.
		cnd.and("t.state_id", "=", 2);
		cnd.desc("t.create_time").asc("t.state_id");
		sql.setCondition(cnd);
		Pagination pagination = baseService.listPage(pageNumber, pageSize, sql);
		return Result.success().addData(pagination);
	}
	
	@At
	@Aop(value = "txREAD_COMMITTED")
	public Object doHandle(ProposalInfo proposalInfo){
		return Result.success();
	}
	
}
