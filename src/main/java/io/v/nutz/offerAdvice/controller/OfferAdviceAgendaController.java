/*
 * Builds the to-do entries for the suggestion audit workflow. Each entry is a NutMap holding a
 * title, an icon, a label, a pending count and a url for one of two audit pages. Roles are checked
 * through the web commons ShiroUtil, while the principal and its menus come from
 * io.v.nutz.util.ShiroUtil. After counting, an entry survives only if its url equals the href of
 * one of the user's menus, so a role without the matching menu sees nothing for that page.
 */
package io.v.nutz.offerAdvice.controller;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.offerAdvice.model.OfferAdvice;
import io.v.nutz.sys.models.Sys_menu;
import io.v.nutz.sys.models.Sys_user;
import io.v.nutz.util.ShiroUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@At("/platform/offerAdvice/agenda")
@Ok("json:full")
@IocBean
public class OfferAdviceAgendaController {


	@Inject
	private Dao				dao;
	@Inject
	private Vi				vi;

	/**
	 * Every entry uses this as its title. Each of the two urls below serves as the icon lookup key
	 * and as the value matched against menu hrefs.
	 */
	static final String		title							= "【建言献策】";
	static final String		unionAuditUrl			= "/platform/offerAdvice/schoolUnionAudit";
	static final String		leaderAuditUrl			= "/platform/offerAdvice/leaderAudit";

	@At
	@ViReturn
	@RequiresAuthentication
	public Object getAgenda() {
		Sys_user user = (Sys_user) ShiroUtil.getPrincipal();
		// With no principal bound, this falls back to a blank Sys_user, so the menu filter at the
		// end reads that object's menus instead of calling a method on null.
		List<Sys_menu> menus = Optional.ofNullable(user).orElse(new Sys_user()).getMenus();
		List<NutMap> list = new ArrayList<>();
		int unionCount = 0;
		int leaderCount = 0;
		// Admins get both entries, counted across all advices, and return here, so the role
		// branches below never add a second copy. For example, an admin whose menus hold only
		// unionAuditUrl gets a one-entry list.
		if (io.v.nutz.web.commons.utils.ShiroUtil.hasRole("sysadmin")) {
			unionCount = dao.count(OfferAdvice.class, Cnd.where("stateCode", "=", 4005));
			leaderCount = dao.count(OfferAdvice.class, Cnd.where("stateCode", "=", 4015));
			list.add(new NutMap().addv("title", title).addv("iconClass", vi.getIconByPath(unionAuditUrl)).addv("label", "待校工会审核").addv("number", unionCount).addv("url", unionAuditUrl));
			list.add(new NutMap().addv("title", title).addv("iconClass", vi.getIconByPath(leaderAuditUrl)).addv("label", "待分管校领导审核").addv("number", leaderCount).addv("url", leaderAuditUrl));
			return list.stream().filter(v-> Strings.isNotBlank(v.getString("url")) && menus.stream().anyMatch(x->Strings.isNotBlank(x.getHref()) && v.getString("url").equals(x.getHref())) ).distinct().collect(Collectors.toList());
		}

		// A06 and T04 are checked independently, so a non-admin holding both roles gets both
		// entries.
		if (io.v.nutz.web.commons.utils.ShiroUtil.hasRole("A06")) {
			unionCount = dao.count(OfferAdvice.class, Cnd.where("stateCode", "=", 4005));
			list.add(new NutMap().addv("title", title).addv("iconClass", vi.getIconByPath(unionAuditUrl)).addv("label", "待校工会审核").addv("number", unionCount).addv("url", unionAuditUrl));
		}
		if (io.v.nutz.web.commons.utils.ShiroUtil.hasRole("T04")) {
			// only count advices of the units this leader is in charge of
			Sql underTakeSql = Sqls.create("select cbdwid from sys_user_role where roleId = @leaderRoleId and userId = @userId\n");
			// The subquery yields the cbdwid values of this user's rows for one fixed role id. The
			// count then keeps only stateCode 4015 advices whose undertakeUnitId is among those
			// values.
			underTakeSql.setParam("leaderRoleId", "153cba3fb88b4c88b7c1002f0eb63749");
			underTakeSql.setParam("userId", ShiroUtil.getPrincipalProperty("id"));
			leaderCount = dao.count(OfferAdvice.class, Cnd.where("stateCode", "=", 4015).and("undertakeUnitId", "in", underTakeSql));
			list.add(new NutMap().addv("title", title).addv("iconClass", vi.getIconByPath(leaderAuditUrl)).addv("label", "待分管校领导审核").addv("number", leaderCount).addv("url", leaderAuditUrl));
		}

		// This is the same menu filter as in the admin branch. distinct drops maps whose keys and
		// values are all equal.
		return list.stream().filter(v-> Strings.isNotBlank(v.getString("url")) && menus.stream().anyMatch(x->Strings.isNotBlank(x.getHref()) && v.getString("url").equals(x.getHref())) ).distinct().collect(Collectors.toList());
	}

}
