package io.v.nutz.dao;

import io.v.nutz.base.utils.Vi;
import io.v.nutz.modules.models.PageForm;

import org.nutz.dao.Cnd;
import org.nutz.lang.Strings;

/**
 * Nutz's Cnd with the project's shortcuts: conditions whose value is empty are left out, and a page
 * form's search (searchName like searchKeyword) is added in one call.
 */
public class CndPlus extends Cnd {

    public static CndPlus create() {
        return new CndPlus();
    }

    /** Adds the condition unless the value is null, a blank string or an empty array or collection. */
    public CndPlus andExcludeEmpty(String name, String op, Object value) {
        andEX(name, op, value);
        return this;
    }

    /** Adds "searchName LIKE %searchKeyword%" when the form names a column and a keyword. */
    public CndPlus and(PageForm pageForm) {
        String name = pageForm.getSearchName();
        if (Strings.isNotBlank(pageForm.getSearchKeyword()) && Vi.isColumnName(name)) {
            where().andLike(name, pageForm.getSearchKeyword());
        }
        return this;
    }
}
