package io.v.nutz.base.utils;

/**
 * Paging helpers for list pages.
 */
public class PageUtil {

    /** The SQL order for a page's sort value: "desc" for descending, "asc" for anything else. */
    public static String getOrder(String orderBy) {
        return orderBy != null && orderBy.toLowerCase().startsWith("desc") ? "desc" : "asc";
    }
}
