package io.v.nutz.util;

/**
 * The same calls as {@link io.v.nutz.web.commons.utils.ShiroUtil}, under the name part of the code uses.
 */
public class ShiroUtil extends io.v.nutz.web.commons.utils.ShiroUtil {
}
