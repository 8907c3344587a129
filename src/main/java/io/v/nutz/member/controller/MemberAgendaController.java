/*
 * Builds the to-do entries for the member dashboard: counts of apply records and change records
 * waiting at the union or school review step. Users holding none of the four listed roles get an
 * empty list. Holders of sysadmin, A06 or H03 see counts across all unions, while others have the
 * union-level counts narrowed to their own union. Each entry carries title, icon, label, count and
 * url, and the list is finally cut down to entries whose url matches one of the user's menu hrefs.
 */
package io.v.nutz.member.controller;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.member.constant.MemberChangeRecordMode;
import io.v.nutz.member.service.MemberService;
import io.v.nutz.sys.models.Sys_menu;
import io.v.nutz.sys.models.Sys_user;
import io.v.nutz.util.ShiroUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@At("/platform/member/agenda")
@Ok("json:full")
@IocBean
@RequiresAuthentication
public class MemberAgendaController {
	@Inject
	private MemberService memberService;
	@Inject
	private Vi vi;

	@At
	@ViReturn
	public Object getAgenda() {
		String title = "【会员系统】";
		List<NutMap> list = new ArrayList<>();
		// Roles are checked as a comma-separated list, and any one match passes the gate.
		if (ShiroUtil.hasAnyRoles("sysadmin,A06,gh01,H03") == false) {
			return list;
		}
		// gh01 is left out here, so a user who holds only gh01 gets union-level counts narrowed to
		// their own union.
		boolean anyRoles = ShiroUtil.hasAnyRoles("sysadmin,A06,H03");
		//------------------------------------------------------------------------会员申请--------------------------------------------------------
		Sql marSql = Sqls
				.create("SELECT\n" +
						"	count( 1 )\n" +
						"FROM\n" +
						"	member_apply_record mar\n" +
						"	LEFT JOIN `user` u ON mar.userId = u.id\n" +
						"	$condition\n");
		int marUnionNum = 0;
		// The Cnd replaces the $condition placeholder, including its WHERE. Records with stateId
		// 10 are counted under the union apply review label.
		Cnd marUnionCnd = Cnd.where("mar.stateId", "=", 10);
		if (!anyRoles) {
			marUnionCnd.and("u.unionid", "=", Vi.getUnionId());
		}
		marSql.setCondition(marUnionCnd);
		marUnionNum = memberService.count(marSql);
		list.add(new NutMap().addv("title", title)
				.addv("iconClass", vi.getIconByPath("/platform/member/apply/audit/union"))
				.addv("label", "待部门工会入会审核")
				.addv("number", marUnionNum)
				.addv("url", "/platform/member/apply/audit/union"));

		int marSchoolNum = 0;
		Cnd marSchoolCnd = Cnd.where("mar.stateId", "=", 20);
		// The same Sql object is reused, and setCondition swaps in a condition with stateId 20
		// only, so this school-level count is never narrowed by union.
		marSql.setCondition(marSchoolCnd);
		marSchoolNum = memberService.count(marSql);
		list.add(new NutMap().addv("title", title)
				.addv("iconClass", vi.getIconByPath("/platform/member/apply/audit/school"))
				.addv("label", "待校工会入会审核")
				.addv("number", marSchoolNum)
				.addv("url", "/platform/member/apply/audit/school"));
		//------------------------------------------------------------------------会员变更--------------------------------------------------------
		Sql mcrSql = Sqls.create("SELECT\n" +
				"	count( 1 ) \n" +
				"FROM\n" +
				"	member_change_record mcr \n" +
				"	LEFT JOIN `user` u ON mcr.userId = u.id\n" +
				"	$condition\n");
		int mcrUnionNum = 0;
		// Change counts are also limited to recordMode MEMBER. Here stateId 50 is the union step
		// and, further down, 60 is the school step.
		Cnd mcrUnionCnd = Cnd.where("mcr.stateId", "=", 50)
				.and("recordMode", "=", MemberChangeRecordMode.MEMBER.getCode());
		if (!anyRoles) {
			mcrUnionCnd.and("u.unionid", "=", Vi.getUnionId());
		}
		mcrSql.setCondition(mcrUnionCnd);
		mcrUnionNum = memberService.count(mcrSql);
		list.add(new NutMap().addv("title", title)
				.addv("iconClass", vi.getIconByPath("/platform/member/apply/audit/union"))
				.addv("label", "待部门工会变更审核")
				.addv("number", mcrUnionNum)
				.addv("url", "/platform/member/change/audit/union"));

		int mcrSchoolNum = 0;
		// As with the school apply count, this condition has no union filter.
		Cnd mcrSchoolCnd = Cnd.where("mcr.stateId", "=", 60)
				.and("recordMode", "=", MemberChangeRecordMode.MEMBER.getCode());
		mcrSql.setCondition(mcrSchoolCnd);
		mcrSchoolNum = memberService.count(mcrSql);
		list.add(new NutMap().addv("title", title)
				.addv("iconClass", vi.getIconByPath("/platform/member/apply/audit/school"))
				.addv("label", "待校工会变更审核")
				.addv("number", mcrSchoolNum)
				.addv("url", "/platform/member/change/audit/school"));

		Sys_user user = (Sys_user) ShiroUtil.getPrincipal();
		// A null principal falls back to a fresh Sys_user, whose getMenus result is then used.
		List<Sys_menu> menus = Optional.ofNullable(user).orElse(new Sys_user()).getMenus();
		// Keeps an entry only if its url is non-blank and contains a non-blank menu href, for
		// example url /platform/member/apply/audit/union with a menu href of
		// /platform/member/apply. distinct then drops equal maps.
		return list.stream()
				.filter(v -> Strings.isNotBlank(v.getString("url")) && menus.stream().anyMatch(x -> Strings.isNotBlank(x.getHref()) && v.getString("url").contains(x.getHref())))
				.distinct()
				.collect(Collectors.toList());
	}
}
