/*
 * Backs the mobile review screens for zgfw_zgwwsq applications. sh and gosh return review
 * templates, or redirect unauthenticated users to /mobile/index. pageData lists the applications
 * waiting at the current user's review stage, and dosh records a pass or a return on a Fw_Wwj.
 * Review runs in two stages by status: H04 users handle status 1 for applications linked to their
 * unions, A06 users handle status 2, and sysadmins see both. getMyQm returns the user's stored qm
 * value from sys_user_qm.
 */
package io.v.nutz.web.controllers.mobile.zgww;

import cn.wizzer.framework.base.Result;
import cn.wizzer.framework.base.service.BaseService;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.web.commons.utils.ShiroUtil;
import io.v.nutz.zgfw.model.wwj.Fw_Wwj;

import java.util.List;

import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.aop.Aop;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.POST;

@IocBean
@At("/mobile/zgww/sh")
@Ok("json:full")
public class ZgwwShMobileCon {
	@Inject
	private BaseService baseService;
	
	private static final String FGH_ADMIN_ROLEID="6adbd523443143d094e79a270d9e0b27";
	
	
	/**
	 * 首页
	 * @return
	 */
	@At("")
	@Ok("re")
	public Object sh() {
		if (!ShiroUtil.isAuthenticated())
			return ">>:/mobile/index";
		return "beetl:/mobile/zgww/wwsh.html";
	}
	
	@At("/do")
	@Ok("re")
	public String gosh() {
		if (!ShiroUtil.isAuthenticated())
			return ">>:/mobile/index";
		return "beetl:/mobile/zgww/wwsh_.html";
	}
	
	/**
	 * 待审核申请 表格数据
	 * 
	 * @param year
	 * @param type
	 * @return
	 */
	@At
	public Object pageData(Integer year, Integer type,Integer pageNumber, Integer pageSize) {
		try {
			StringBuffer sbsql=new StringBuffer();
			sbsql.append(" SELECT"
					+"	sq.*,"
					+"	u.username AS sqrname,"
					+"	bwwr.username AS bwwrname,"
					+"	dw.NAME AS dwname,"
					+"	gh.unionname "
					+"FROM"
					+"	`zgfw_zgwwsq` sq"
					+"	LEFT JOIN sys_user u ON u.id = sq.wwsq_sqr"
					+"	LEFT JOIN sys_user bwwr ON bwwr.id = sq.wwsq_bwwr"
					+"	LEFT JOIN sys_unit dw ON dw.id = u.unitid"
					+"	LEFT JOIN hy_unioninfomgr gh ON gh.unioninfomgr_id = dw.unioninfomgr_id "
					+" WHERE 1=1 ");
			// A type of 0 means no filter on wwsq_wwlx, and any other value must match it. A null
			// type throws here on unboxing, and the catch then returns an error.
			if(type!=0){
				sbsql.append("	AND sq.wwsq_wwlx = @type ");
			}
			// The role checks are tried in this order and only the first match applies. A user
			// with none of the three roles gets no status filter at all.
			if(ShiroUtil.hasRole("sysadmin")){
				sbsql.append("	AND sq.wwsq_zt in (1,2)");
			}else if(ShiroUtil.hasRole("A06")){
				sbsql.append("	AND sq.wwsq_zt in (2)");
			}else if(ShiroUtil.hasRole("H04")){
				// An H04 user sees only applications whose applicant's unit has a unioninfomgr_id
				// listed as unionid in that user's sys_user_role rows.
				sbsql.append("	AND gh.unioninfomgr_id IN ( SELECT sur.unionid FROM sys_user_role sur WHERE sur.userId = @userid AND sur.roleId = @roleid ) ");
				sbsql.append("	AND sq.wwsq_zt in (1)");
			}
			sbsql.append(" ORDER BY sq.wwsq_sqsj desc,sq.wwsq_zt");
			
			Sql sql = Sqls.create(sbsql.toString());
			// All parameters are set whether or not their placeholders were appended above.
			sql.setParam("roleid", FGH_ADMIN_ROLEID);
			sql.setParam("userid",ShiroUtil.getPrincipalProperty("id"));
			sql.setParam("type", type);
			sql.setParam("year", year);
			Pagination pagination = baseService.listPage(pageNumber, pageSize, sql);
			return Result.success().addData(pagination);
		} catch (Exception e) {
			return Result.error();
		}
	}
	
	/**
	 * 提交审核
	 * 
	 * @param wwj
	 * @param qm
	 * @param oldzt
	 * @param shresult
	 * @return
	 */
	@At
	@POST
	@Aop(value = "txREAD_COMMITTED")
	public Object dosh(Fw_Wwj wwj, String qm, Integer oldzt, Boolean shresult) {
		try {
			// A pass moves the status one stage forward, for example oldzt 1 becomes 2 and oldzt 2
			// becomes 3. A null shresult or oldzt throws on unboxing, and the catch then returns
			// an error.
			if (shresult) {
				wwj.setStatus(oldzt + 1);
			} else {
				wwj.setStatus(4);// 4 退回审核
			}
			// At stage 1 the signature, reviewer name and time go to the fgh fields, and at stage
			// 2 to the xgh fields, whether the result was a pass or a return. Any other oldzt
			// records no reviewer.
			if (oldzt == 1) {
				wwj.setFghqz(qm);
				wwj.setFghshrname((String) ShiroUtil.getPrincipalProperty("username"));
				wwj.setFghshsj(DateUtil.getDateTime());
			} else if (oldzt == 2) {
				wwj.setXghqz(qm);
				wwj.setXghshrname((String) ShiroUtil.getPrincipalProperty("username"));
				wwj.setXghshsj(DateUtil.getDateTime());
			}
			// Only non-null fields of wwj are written, so fields missing from the request keep
			// their stored values.
			baseService.updateIgnoreNull(wwj);
			return Result.success();
		} catch (Exception e) {
			e.printStackTrace();
			return Result.error();
		}
	}

	/**
	 * 获取我的签名
	 * 
	 * @return
	 */
	@At
	@Ok("json:full")
	public Object getMyQm() {
		Sql sql = Sqls.create("select qm from sys_user_qm where userid = @userid");
		sql.setParam("userid", ShiroUtil.getPrincipalProperty("id"));
		List<Record> list = baseService.list(sql);
		// Returns the qm of the first matching row, or an empty string when the user has no stored
		// record.
		return list.size()>0?list.get(0).getString("qm"):"";
	}

}
