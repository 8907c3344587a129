package io.v.nutz.data.model;

import io.v.nutz.data.constant.ConditionalOperational;

import lombok.Data;

/**
 * One condition of a user filter: field, operator, value.
 */
@Data
public class MatchCondition {

    private String field;

    private ConditionalOperational operational;

    private String value;
}
