package io.v.nutz.data.model;

import io.v.nutz.data.constant.MatchMethod;

import java.util.List;

import lombok.Data;

/**
 * A user filter: its conditions and how they join.
 */
@Data
public class MatchConditionStructure {

    private MatchMethod method;

    private List<MatchCondition> conditions;
}
