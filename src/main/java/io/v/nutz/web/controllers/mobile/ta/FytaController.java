/*
 * Serves a mobile page and two JSON endpoints over the ta_fy table. pageData lists ta_fy rows that
 * have no decision yet, joined to their ta_xx record and to user, type, state and jdh_jdhxx names.
 * doHandle records the decision for one row. For users without sysadmin, both endpoints work only
 * on rows whose fyr_id is the logged-in user's id, so the list and the update cover the same rows.
 */
package io.v.nutz.web.controllers.mobile.ta;

import cn.wizzer.framework.base.Result;
import cn.wizzer.framework.base.service.BaseService;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.web.commons.utils.ShiroUtil;

import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.aop.Aop;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@At({"/mobile/ta/fyta"})
@Ok("json:full")
public class FytaController {
	
	@Inject
	private BaseService baseService;
	
	@At("")
	@Ok("re")
	public String index() {
		return "beetl:/mobile/ta/fyta.html";
	}
	
	@At
	public Object pageData(Integer pageNumber, Integer pageSize){
		Sql sql = Sqls.create("SELECT\n"
				+ "\tt.id,\n"
				+ "\tt.code,\n"
				+ "\tt.name,\n"
				+ "\tt.state_id,\n"
				+ "\tt.user_id as user_id,\n"
				+ "\tu.username,\n"
				+ "\tlx.name typename,\n"
				+ "\tzt.name statename,\n"
				+ "\tfy.id fyid,\n"
				+ "\tfy.fyr_id,\n"
				+ "\tfyr.username as fyr_name,\n"
				+ "\tj.jdhallname\n"
				+ "FROM\n"
				+ "\tta_fy fy\n"
				+ "\tLEFT JOIN ta_xx t ON t.id = fy.ta_id\n"
				+ "\tleft join sys_user u on u.id = t.user_id\n"
				+ "\tleft join sys_user fyr on fyr.id = fy.fyr_id\n"
				+ "\tLEFT JOIN proposal_type lx ON lx.id = t.type_id\n"
				+ "\tLEFT JOIN ta_state zt ON zt.id = t.state_id \n"
				+ "\tLEFT JOIN jdh_jdhxx j ON j.id = t.jdh_id $condition\n");
		
		Cnd cnd = Cnd.NEW();
		// Users without sysadmin see only the ta_fy rows assigned to them, while sysadmins see all
		// of them.
		if (!ShiroUtil.hasRole("sysadmin")) {
			cnd.and("fy.fyr_id", "=", ShiroUtil.getPrincipalProperty("id"));
		}
		// is_agree IS NULL keeps only undecided rows, so once doHandle writes true or false the
		// row leaves this list.
		cnd.and("fy.is_agree", "is", null);
		cnd.and("t.state_id", "=", 1);
		cnd.desc("t.create_time").asc("t.state_id");
		sql.setCondition(cnd);
		Pagination pagination = baseService.listPage(pageNumber, pageSize, sql);
		return Result.success().addData(pagination);
	}
	
	@At
	@Aop(value = "txREAD_COMMITTED")
	public Object doHandle(Boolean val,String fyrid,String tianid){
		
		// A user without sysadmin may only answer for their own fyr_id, which is the same value
		// the update below filters on.
		if (!ShiroUtil.hasRole("sysadmin") && !ShiroUtil.getPrincipalProperty("id").equals(fyrid)) {
			return Result.error("无权操作");
		}
		Chain chain = Chain.make("is_agree", val);
		chain.add("fy_time", DateUtil.getDate());
		// Writes is_agree and the decision time to each ta_fy row matching the ta_id and fyr_id
		// pair.
		baseService.update("ta_fy", chain,Cnd.where("ta_id","=",tianid).and("fyr_id","=",fyrid).and("ta_id","=",tianid));
		return Result.success();
	}
	
}
