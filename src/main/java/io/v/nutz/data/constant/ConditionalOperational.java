/*
 * Maps each comparison operator a user can choose onto a Nutz SqlExpressionGroup. Every constant
 * overrides exec. That method adds one expression for the given column and value to the group,
 * joined by OR or AND according to MatchMethod, and returns the same group so that calls can be
 * chained. The value and description strings give each operator its symbol and its display label.
 */
package io.v.nutz.data.constant;

import io.v.nutz.annontation.SelectEnum;

import org.nutz.dao.util.cri.Exps;
import org.nutz.dao.util.cri.SqlExpressionGroup;
import org.nutz.dao.util.cri.Static;

/**
 * 条件符号
 *
 */
@SelectEnum
public enum ConditionalOperational {
    /**
     * If matchMethod is neither OR nor AND, for example null, no expression is added and seg comes
     * back unchanged. The same holds for every constant below.
     */
    EQ("=", "等于(=)") {
        @Override
        public SqlExpressionGroup exec(SqlExpressionGroup seg, String name, Object value, MatchMethod matchMethod) throws Exception {
            if (matchMethod == MatchMethod.OR) {
                seg.orEquals(name, value);
            } else if (matchMethod == MatchMethod.AND) {
                seg.andEquals(name, value);
            }
            return seg;
        }
    },
    NEQ("!=", "不等于(!=)") {
        @Override
        public SqlExpressionGroup exec(SqlExpressionGroup seg, String name, Object value, MatchMethod matchMethod) throws Exception {
            if (matchMethod == MatchMethod.OR) {
                seg.orNotEquals(name, value);
            } else if (matchMethod == MatchMethod.AND) {
                seg.andNotEquals(name, value);
            }
            return seg;
        }
    },
    IS("IS", "是(IS,仅适用于boolean字段)") {
        @Override
        public SqlExpressionGroup exec(SqlExpressionGroup seg, String name, Object value, MatchMethod matchMethod) throws Exception {
            if (matchMethod == MatchMethod.OR) {
                // The comparison is true only for the exact String "true". A Boolean.TRUE or
                // "TRUE" gives false, and a null value throws NullPointerException.
                seg.or(new Static(name + " IS " + value.equals("true")));
            } else if (matchMethod == MatchMethod.AND) {
                seg.and(new Static(name + " IS " + value.equals("true")));
            }
            return seg;
        }
    },
    NOT_IS("NOT IS", "否(NOT IS,仅适用于boolean字段)") {
        @Override
        public SqlExpressionGroup exec(SqlExpressionGroup seg, String name, Object value, MatchMethod matchMethod) throws Exception {
            if (matchMethod == MatchMethod.OR) {
                // The value is turned into a boolean in the same way as in IS, then compared with
                // "is not".
                seg.or(new Static(name + " IS NOT " + value.equals("true")));
            } else if (matchMethod == MatchMethod.AND) {
                seg.and(new Static(name + " IS NOT " + value.equals("true")));
            }
            return seg;
        }
    },


    LT("<", "小于(<)") {
        @Override
        public SqlExpressionGroup exec(SqlExpressionGroup seg, String name, Object value, MatchMethod matchMethod) throws Exception {
            if (matchMethod == MatchMethod.OR) {
                // The value is passed as its toString form, so numbers and dates reach the SQL as
                // text; a null value throws NullPointerException.
                seg.or(name, "<",value.toString());
            } else if (matchMethod == MatchMethod.AND) {
                seg.and(name, "<", value.toString());
            }
            return seg;
        }
    },
    LTE("<=", "小于等于(<=)") {
        @Override
        public SqlExpressionGroup exec(SqlExpressionGroup seg, String name, Object value, MatchMethod matchMethod) throws Exception {
            if (matchMethod == MatchMethod.OR) {
                seg.or(name, "<=",value.toString());
            } else if (matchMethod == MatchMethod.AND) {
                seg.and(name, "<=", value.toString());
            }
            return seg;
        }
    },
    GT(">", "大于(>)") {
        @Override
        public SqlExpressionGroup exec(SqlExpressionGroup seg, String name, Object value, MatchMethod matchMethod) throws Exception {
            if (matchMethod == MatchMethod.OR) {
                seg.or(name, ">",value.toString());
            } else if (matchMethod == MatchMethod.AND) {
                seg.and(name, ">", value.toString());
            }
            return seg;
        }
    },
    GTE(">=", "大于等于(>=)") {
        @Override
        public SqlExpressionGroup exec(SqlExpressionGroup seg, String name, Object value, MatchMethod matchMethod) throws Exception {
            if (matchMethod == MatchMethod.OR) {
                seg.or(name, ">=",value.toString());
            } else if (matchMethod == MatchMethod.AND) {
                seg.and(name, ">=", value.toString());
            }
            return seg;
        }
    },
    LEFT_LIKE("LIKE_LEFT", "以...开始(like '%s')") {
        @Override
        public SqlExpressionGroup exec(SqlExpressionGroup seg, String name, Object value, MatchMethod matchMethod) throws Exception {
            if (matchMethod == MatchMethod.OR) {
                // The cast requires a String value; any other type throws ClassCastException
                // before anything is added to seg.
                seg.orLikeL(name, (String)value);
            } else if (matchMethod == MatchMethod.AND) {
                seg.andLikeL(name, (String)value);
            }
            return seg;
        }
    },
    RIGHT_LIKE("LIKE_RIGHT", "以...结尾(like 's%')") {
        @Override
        public SqlExpressionGroup exec(SqlExpressionGroup seg, String name, Object value, MatchMethod matchMethod) throws Exception {
            if (matchMethod == MatchMethod.OR) {
                seg.orLikeR(name, (String)value);
            } else if (matchMethod == MatchMethod.AND) {
                seg.andLikeR(name, (String)value);
            }
            return seg;
        }
    },
    LIKE("LIKE", "在...中(like '%s%')") {
        @Override
        public SqlExpressionGroup exec(SqlExpressionGroup seg, String name, Object value, MatchMethod matchMethod) throws Exception {
            if (matchMethod == MatchMethod.OR) {
                // Unlike the two one-sided variants above, this one uses the plain like helpers.
                seg.orLike(name, (String)value);
            } else if (matchMethod == MatchMethod.AND) {
                seg.andLike(name, (String)value);
            }
            return seg;
        }
    },




    IN("IN", "包含(in,使用英文逗号分割)") {
        @Override
        public SqlExpressionGroup exec(SqlExpressionGroup seg, String name, Object value, MatchMethod matchMethod) throws Exception {
            // The value is split on commas with no trimming. "a,b,c" becomes ["a","b","c"], while
            // "a, b" becomes ["a"," b"] with a leading space. A null value becomes the single
            // element "null" through String.valueOf.
            String[] values = String.valueOf(value).split(",");
            if (matchMethod == MatchMethod.OR) {
                seg.or(name, "in",values);
            } else if (matchMethod == MatchMethod.AND) {
                seg.and(name, "in", values);
            }
            return seg;
        }
    },
    NOT_IN("NOT IN", "不包含(not in,使用逗号分割)") {
        @Override
        public SqlExpressionGroup exec(SqlExpressionGroup seg, String name, Object value, MatchMethod matchMethod) throws Exception {
            // The value is split in the same way as for IN; a value without a comma gives a
            // one-element array.
            String[] values = String.valueOf(value).split(",");
            if (matchMethod == MatchMethod.OR) {
                seg.or(name, "not in",values);
            } else if (matchMethod == MatchMethod.AND) {
                seg.and(name, "not in", values);
            }
            return seg;
        }
    },

    BETWEEN("BETWEEN", "之间(BETWEEN,使用逗号分割)") {
        @Override
        public SqlExpressionGroup exec(SqlExpressionGroup seg, String name, Object value, MatchMethod matchMethod) throws Exception {
            // Two comma-separated bounds are expected. "1,10" becomes ["1","10"], and that array
            // is passed as the operand of between.
            String[] values = String.valueOf(value).split(",");
            if (matchMethod == MatchMethod.OR) {
                seg.or(name, "between",values);
            } else if (matchMethod == MatchMethod.AND) {
                seg.and(name, "between", values);
            }
            return seg;
        }
    },
    NOT_BETWEEN("NOT BETWEEN", "不在之间(BETWEEN,使用逗号分割)") {
        @Override
        public SqlExpressionGroup exec(SqlExpressionGroup seg, String name, Object value, MatchMethod matchMethod) throws Exception {
            String[] values = String.valueOf(value).split(",");
            if (matchMethod == MatchMethod.OR) {
                seg.or(Exps.create(name, "between", values).setNot(true));
            } else if (matchMethod == MatchMethod.AND) {
                seg.and(Exps.create(name, "between", values).setNot(true));
            }
            return seg;
        }
    },
    /**
     * The semicolon ends the constant list so that the fields and methods shared by all operators
     * can follow.
     */
    ;

    /**
     * The operator symbol returned by getValue, such as "=" or "NOT IN"; it is not the value being
     * compared.
     */
    private String value;
    /**
     * The display label; it states the input format, such as comma separation for IN.
     */
    private String description;

    ConditionalOperational(String value, String description) {
        this.value = value;
        this.description = description;
    }

    /**
     * Throws Exception so that a failing cast or null value can propagate to the caller, which
     * builds the query.
     */
    public abstract SqlExpressionGroup exec(SqlExpressionGroup seg, String name, Object value, MatchMethod matchMethod) throws Exception;

    public String getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }

}
