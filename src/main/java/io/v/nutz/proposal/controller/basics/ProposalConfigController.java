/*
 * Serves the proposal settings page and its JSON endpoints. findOne reads the stored
 * ProposalConfig with its links, and doAdd and doEdit hand changes to ProposalConfigService inside
 * a READ_COMMITTED transaction. getDictByCode supplies the dictionary child options for the form.
 */
package io.v.nutz.proposal.controller.basics;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.proposal.models.ProposalConfig;
import io.v.nutz.proposal.services.ProposalConfigService;
import io.v.nutz.sys.models.Sys_dict;
import io.v.nutz.sys.services.SysDictService;

import java.util.ArrayList;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.ioc.aop.Aop;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;

@At("/platform/proposal/basics/config")
@Ok("json:full")
@IocBean
public class ProposalConfigController {

	@Inject
	private ProposalConfigService proposalConfigService;

	@Inject
	private Dao dao;

	@Inject
	private SysDictService sysDictService;

	@At("")
	@Ok("beetl:/platform/proposal/basics/config.html")
	@RequiresPermissions("proposal.basics.config")
	public void index() {

	}
	@At
	@ViReturn
	@RequiresAuthentication
	public Object findOne() {
		// fetch with only a class and no condition returns the first ProposalConfig row, so one
		// configuration record is expected. fetchLinks with a null pattern then fills all its
		// linked fields.
		ProposalConfig detail = dao.fetch(ProposalConfig.class);
		return dao.fetchLinks(detail,null);
	}

	@At
	@ViReturn
	@Aop("txREAD_COMMITTED")
	@RequiresAuthentication
	public Object doAdd(@Param("data") ProposalConfig data) {
		proposalConfigService.add(data);
		return null;
	}

	@At
	@Aop("txREAD_COMMITTED")
	@ViReturn
	@RequiresAuthentication
	public Object doEdit(@Param("data") ProposalConfig data,String[] mannerList) {
		// mannerList arrives as its own request parameter beside data and is passed through for
		// the service to apply.
		proposalConfigService.edit(data,mannerList);
		return null;
	}

	@At
	@ViReturn
	@RequiresAuthentication
	public Object getDictByCode(String code) {
		Sys_dict dict = sysDictService.fetch(Cnd.where("code", "=", code));
		// An unknown code yields an empty list rather than null.
		if(dict == null)
			return new ArrayList<>();
		// Children are matched by parentId and ordered by location. sNull turns a null id into an
		// empty string.
		return sysDictService.query(Cnd.where("parentId", "=", Strings.sNull(dict.getId())).asc("location"));
	}
}
