package io.v.nutz.web.commons.utils;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.nutz.lang.Mirror;

/**
 * The signed-in user and the roles and permissions Shiro grants that user. A role or permission
 * argument may hold several names separated by commas.
 */
public class ShiroUtil {

    public static boolean isAuthenticated() {
        return SecurityUtils.getSubject().isAuthenticated();
    }

    public static Object getPrincipal() {
        return SecurityUtils.getSubject().getPrincipal();
    }

    /** A property of the signed-in user, or null when nobody is signed in. */
    public static Object getPrincipalProperty(String property) {
        Object principal = getPrincipal();
        return principal == null ? null : Mirror.me(principal).getValue(principal, property);
    }

    public static String getUserId() {
        return (String) getPrincipalProperty("id");
    }

    public static String getUnitId() {
        return (String) getPrincipalProperty("unitid");
    }

    public static boolean hasRole(String role) {
        return hasAnyRoles(role);
    }

    public static boolean hasAnyRoles(String... roles) {
        Subject subject = SecurityUtils.getSubject();
        for (String names : roles) {
            for (String role : names.split(",")) {
                if (subject.hasRole(role.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasAnyPermissions(String... permissions) {
        Subject subject = SecurityUtils.getSubject();
        for (String names : permissions) {
            for (String permission : names.split(",")) {
                if (subject.isPermitted(permission.trim())) {
                    return true;
                }
            }
        }
        return false;
    }
}
