/*
 * A Shiro realm that handles PlatformCaptchaToken sign-ins. Authentication loads the user by login
 * name, checks the disabled flag, attaches the login IP, menus and unit/union links, and returns
 * the whole user object as the principal. Authorization later reads that principal back and
 * queries the user service again for role codes and menu permissions, instead of reusing the menus
 * stored at sign-in.
 */
package io.v.nutz.web.commons.shiro.realm;

import io.v.nutz.sys.models.Sys_menu;
import io.v.nutz.sys.models.Sys_user;
import io.v.nutz.sys.services.SysUserService;
import io.v.nutz.web.commons.shiro.token.PlatformCaptchaToken;

import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.LockedAccountException;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.authc.credential.AllowAllCredentialsMatcher;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.nutz.dao.Cnd;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;

/**
 * Signs in the user a PlatformCaptchaToken names by login name (CAS has already checked the person,
 * so no password is compared), refuses disabled users, and grants the user's roles and the
 * permissions of those roles' menus.
 */
@IocBean
public class PlatformRealm extends AuthorizingRealm {

    @Inject
    private SysUserService sysUserService;

    public PlatformRealm() {
        // Every credential matches, so a token's password is never compared. The only checks are
        // whether the user exists and whether it is disabled.
        setCredentialsMatcher(new AllowAllCredentialsMatcher());
    }

    @Override
    public boolean supports(AuthenticationToken token) {
        // Shiro skips this realm for any other token type.
        return token instanceof PlatformCaptchaToken;
    }

    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) {
        String loginname = ((PlatformCaptchaToken) token).getUsername();
        // Matches the login name exactly. When no user is found, UnknownAccountException makes the
        // sign-in fail.
        Sys_user user = sysUserService.fetch(Cnd.where("loginname", "=", loginname));
        if (user == null) {
            throw new UnknownAccountException(loginname);
        }
        // Boolean.TRUE.equals treats a null flag as enabled, so only an explicit true locks the
        // account.
        if (Boolean.TRUE.equals(user.getDisabled())) {
            throw new LockedAccountException(loginname);
        }
        // Takes the IP from the token, so it is whatever host the caller passed when building the
        // token.
        user.setLoginIp(((PlatformCaptchaToken) token).getHost());
        user.setMenus(sysUserService.getMenuList(user.getId()));
        // The regex loads only the links named exactly unit or union.
        sysUserService.fetchLinks(user, "^(unit|union)$");
        // The user object becomes the principal, and ShiroUtil reads properties such as id and
        // unitid from it. The token's own credentials are passed back and pass the allow-all
        // matcher.
        return new SimpleAuthenticationInfo(user, token.getCredentials(), getName());
    }

    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
        Sys_user user = (Sys_user) principals.getPrimaryPrincipal();
        SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
        info.addRoles(sysUserService.getRoleCodeList(user.getId()));
        // Queries the database at authorization time rather than reading user.getMenus, so the
        // grant reflects the current data.
        for (Sys_menu menu : sysUserService.getMenuList(user.getId())) {
            // Skips blank permission strings, so Shiro is never given an empty permission.
            if (Strings.isNotBlank(menu.getPermission())) {
                info.addStringPermission(menu.getPermission());
            }
        }
        return info;
    }
}
