/*
 * Serves mobile list and detail views of ta_xx records. pageData pages through records with their
 * type, state and jdh_jdhxx names. findOne returns one record under jbxx together with its ta_fy
 * rows under fyxx. Users without sysadmin are limited to records whose user_id is their own id. In
 * the list this is done by an SQL condition, and in findOne by a check made after the record is
 * loaded. index and detail only return template paths.
 */
package io.v.nutz.web.controllers.mobile.ta;

import cn.wizzer.framework.base.Result;
import cn.wizzer.framework.base.service.BaseService;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.web.commons.utils.ShiroUtil;

import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@At({"/mobile/ta/myta"})
@Ok("json:full")
public class MytaylController {
	
	@Inject
	private BaseService baseService;
	
	@At("")
	@Ok("re")
	public String index() {
		return "beetl:/mobile/ta/myta.html";
	}
	
	@At
	public Object pageData(Integer pageNumber, Integer pageSize){
		Sql sql = Sqls.create("SELECT\n"
				+ "\tt.id,\n"
				+ "\tt.code,\n"
				+ "\tt.name taname,\n"
				+ "\tt.state_id,\n"
				+ "\tt.user_id,\n"
				+ "\tlx.name typename,\n"
				+ "\tzt.name statename,\n"
				+ "\tj.jdhallname \n"
				+ "FROM\n"
				+ "\tta_xx t\n"
				+ "\tLEFT JOIN sys_user u ON u.id = t.user_id\n"
				+ "\tLEFT JOIN sys_unit n ON n.id = u.unitid\n"
				+ "\tLEFT JOIN proposal_type lx ON lx.id = t.type_id\n"
				+ "\tLEFT JOIN ta_state zt ON zt.id = t.state_id\n"
				+ "\tLEFT JOIN jdh_jdhxx j ON j.id = t.jdh_id $condition");
		
		// For users without sysadmin, the $condition placeholder is filled with a user_id filter.
		// For sysadmins no condition is set here, so the query has no filter.
		if (!ShiroUtil.hasRole("sysadmin")) {
			sql.setCondition(Cnd.where("t.user_id","=",ShiroUtil.getPrincipalProperty("id")));
		}
		Pagination pagination = baseService.listPage(pageNumber, pageSize, sql);
		return Result.success().addData(pagination);
	}
	
	@At
	@Ok("re")
	public String detail() {
		return "beetl:/mobile/ta/detail.html";
	}
	
	@At
	@Ok("json:full")
	public Object findOne(String id) {
		NutMap res = NutMap.NEW(); 
		Sql sql = Sqls.create("SELECT\n"
				+ "\tt.*,\n"
				+ "\tlx.name typename,\n"
				+ "\tzt.name statename,\n"
				+ "\tu.username,\n"
				+ "\tn.name as dwname,\n"
				+ "\tj.jdhallname \n"
				+ "FROM\n"
				+ "\tta_xx t\n"
				+ "\tLEFT JOIN sys_user u ON u.id = t.user_id\n"
				+ "\tLEFT JOIN sys_unit n ON n.id = u.unitid\n"
				+ "\tLEFT JOIN proposal_type lx ON lx.id = t.type_id\n"
				+ "\tLEFT JOIN ta_state zt ON zt.id = t.state_id\n"
				+ "\tLEFT JOIN jdh_jdhxx j ON j.id = t.jdh_id where t.id = @id");
		sql.setParam("id", id);
		// Takes the first row of the result. An id with no matching ta_xx row gives an empty list,
		// and get(0) then throws.
		res.setv("jbxx", baseService.list(sql).get(0));
		// The check has to run after the query because user_id comes from the loaded record. When
		// access is refused, the ta_fy query below does not run.
		if (!ShiroUtil.hasRole("sysadmin") && !ShiroUtil.getPrincipalProperty("id").equals(((Record) res.get("jbxx")).getString("user_id"))) {
			return Result.error("无权操作");
		}
		
		// Lists only ta_fy rows with delFlag false, newest yq_time first, each joined to the
		// user's name, login name, sex, mobile and unit name.
		Sql fySql = Sqls.create("SELECT fy.*,u.username,u.loginname,u.sex,un.`name` unitname,u.mobile FROM `ta_fy` fy"
				+ " left join sys_user u on fy.fyr_id = u.id"
				+ " left join sys_unit un on u.unitid = un.id"
				+ " WHERE fy.ta_id = @ta_id and fy.delFlag = false order by fy.yq_time desc");
		fySql.setParam("ta_id", id);
		res.setv("fyxx", baseService.list(fySql));
		
		return Result.success().addData(res);
	}
	
}
