/*
 * Declares a user search driven by a match-condition structure, in one paged form and in one form
 * that returns every matching row as a map.
 */
package io.v.nutz.userFilter.service;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.data.model.MatchConditionStructure;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.service.ViService;

import java.util.List;

import org.nutz.lang.util.NutMap;

public interface UserFilterService extends ViService {
    Pagination findUserByCnd(PageForm pageForm, MatchConditionStructure matchConditionStructure);

    List<NutMap> findUserByCnd(MatchConditionStructure matchConditionStructure);
}
