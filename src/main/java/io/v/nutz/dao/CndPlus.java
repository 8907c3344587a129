package io.v.nutz.dao;

import io.v.nutz.modules.models.PageForm;

import org.nutz.dao.Cnd;
import org.nutz.lang.Strings;

/**
 * Cnd 的扩展：空值不参与的条件，页面表单的搜索条件
 */
public class CndPlus extends Cnd {

    public static CndPlus create() {
        return new CndPlus();
    }

    /** value 为 null 或空串时不加这个条件 */
    public CndPlus andExcludeEmpty(String name, String op, Object value) {
        if (value != null && !(value instanceof CharSequence && Strings.isBlank((CharSequence) value))) {
            and(name, op, value);
        }
        return this;
    }

    /** 页面表单的搜索：searchName 列模糊匹配 searchKeyword */
    public CndPlus and(PageForm pageForm) {
        if (Strings.isNotBlank(pageForm.getSearchName()) && Strings.isNotBlank(pageForm.getSearchKeyword())
                && pageForm.getSearchName().matches("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?")) {
            where().andLike(pageForm.getSearchName(), pageForm.getSearchKeyword());
        }
        return this;
    }
}
