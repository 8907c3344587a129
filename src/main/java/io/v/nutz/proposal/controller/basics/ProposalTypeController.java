/*
 * Serves the proposal type maintenance page and its create, update and delete endpoints, all
 * delegating to the ViService bean named ProposalType. pageData builds a Nutz condition from the
 * paging form before listing one page.
 */
package io.v.nutz.proposal.controller.basics;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.proposal.models.ProposalType;
import io.v.nutz.service.ViService;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;

@At("/platform/proposal/basics/type")
@Ok("json:full")
@IocBean
public class ProposalTypeController {


	@Inject(value = "ProposalType")
	private ViService<ProposalType> proposalTypeService;

	@At("")
	@Ok("beetl:/platform/proposal/basics/type.html")
	@RequiresPermissions("proposal.basics.type")
	public void index() {

	}
	@At
	@ViReturn
	@RequiresAuthentication
	public Object pageData(PageForm form) {
		Cnd cnd = Cnd.NEW();
		// The keyword filter applies only when the search name and keyword are both non-blank and
		// the name passes Vi.isColumnName, because the name is used directly as the field in the
		// LIKE. Otherwise all types are listed.
		if (Strings.isNotBlank(form.getSearchName()) && Strings.isNotBlank(form.getSearchKeyword()) && Vi.isColumnName(form.getSearchName())) {
			cnd.where().andLike(form.getSearchName(),form.getSearchKeyword());
		}
		// The typeCode ordering is added in every case, so results come back in typeCode order
		// with or without a filter.
		cnd.asc("typeCode");
		return proposalTypeService.listPage(form.getPageNumber(),
				form.getPageSize(), cnd);
	}

	@At
	@ViReturn
	@RequiresAuthentication
	public Object doAdd(@Param("proposalType") ProposalType data) {
		return proposalTypeService.insert(data);
	}

	@At
	@ViReturn
	@RequiresAuthentication
	public Object doEdit(@Param("proposalType") ProposalType data) {
		// updateIgnoreNull writes only the non-null fields, so a form that omits a field leaves
		// its stored value unchanged.
		return proposalTypeService.updateIgnoreNull(data);
	}

	@At
	@ViReturn
	@RequiresAuthentication
	public Object doDelete(String id) {
		// Deletes by the id request parameter and returns the service's result unchanged.
		return proposalTypeService.delete(id);
	}
}
