/*
 * Exposes a POST endpoint that parses a JSON condition structure from the cnd parameter, rejects
 * incomplete input with an error Result, and passes valid conditions to UserFilterService. Whether
 * the search is paged depends on whether the page form carries a page number.
 */
package io.v.nutz.userFilter.controller;

import cn.hutool.core.util.StrUtil;
import cn.wizzer.framework.base.Result;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.data.model.MatchCondition;
import io.v.nutz.data.model.MatchConditionStructure;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.userFilter.service.UserFilterService;

import java.util.List;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.json.Json;
import org.nutz.lang.Lang;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.POST;
import org.nutz.mvc.annotation.Param;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@IocBean
@At("/platform/userFilter")
public class userFilterController {
	private final static Logger log = LoggerFactory.getLogger(userFilterController.class);

	@Inject
	private Dao dao;

	@Inject
	private UserFilterService userFilterService;

	@At
	@POST
	@Ok("json:full")
	@ViReturn
	public Object findUserByCnd(PageForm pageForm,
								@Param("cnd") String json_conditionStructure) {
		MatchConditionStructure conditionStructure = null;
		// Malformed JSON only logs the message and returns a parameter error rather than throwing.
		try {
			conditionStructure = Json.fromJson(MatchConditionStructure.class, json_conditionStructure);
		} catch (Exception e) {
			log.error(e.getMessage());
			return Result.error("参数错误");
		}
		// An empty or absent structure yields success with no data.
		if(Lang.isEmpty(conditionStructure)){
			return Result.success();
		}
		List<MatchCondition> conditionList = conditionStructure.getConditions();
		// A single condition with a blank field rejects the whole query.
		boolean hasNullField = conditionList.stream().anyMatch(v-> StrUtil.isBlank(v.getField()));
		if(hasNullField){
			return Result.error("请把数据填完整再查询");
		}

		if(conditionList.size()==1){
			// Blank fields were already rejected, so for a lone condition only a blank value or a
			// null operator value triggers this error.
			boolean noConditionChosen = conditionList.stream().allMatch(v -> StrUtil.isBlank(v.getField()) || StrUtil.isBlank(v.getValue()) || v.getOperational().getValue()==null);
			if(noConditionChosen){
				return Result.error("请选择查询条件");
			}
		}

		// With no pageNumber the full unpaged result is returned; otherwise the PageForm bounds
		// it.
		if(pageForm.getPageNumber()==null) {
			return userFilterService.findUserByCnd(conditionStructure);
		}
		return userFilterService.findUserByCnd(pageForm,conditionStructure);
	}


}
