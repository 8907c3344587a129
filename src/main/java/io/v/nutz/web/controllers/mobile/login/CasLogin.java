/*
 * Completes a CAS single sign-on on the mobile side. When the CAS client has left a validated
 * assertion in the session, the CAS username is logged into Shiro through a PlatformCaptchaToken
 * carrying a constant password. On success it updates the user's login statistics, queues a login
 * log entry and stores the user in the HTTP session. Any failure redirects to the error page.
 */
package io.v.nutz.web.controllers.mobile.login;

import io.v.nutz.sys.models.Sys_log;
import io.v.nutz.sys.models.Sys_user;
import io.v.nutz.sys.services.SysUserService;
import io.v.nutz.web.commons.shiro.token.PlatformCaptchaToken;
import io.v.nutz.web.commons.slog.SLogService;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.apache.shiro.web.util.WebUtils;
import org.jasig.cas.client.validation.Assertion;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Lang;
import org.nutz.lang.Times;
import org.nutz.log.Log;
import org.nutz.log.Logs;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@At("/mobile/cas")
@Ok("json")
public class CasLogin {
    private static final Log log = Logs.get();
    /**
     * Name of the request parameter that getCaptcha reads.
     */
    private String captchaParam = "platformCaptcha";
    @Inject
    private SysUserService sysUserService;

    @Inject
    private SLogService sLogService;

    public String getCaptchaParam() {
        return this.captchaParam;
    }

    protected String getCaptcha(ServletRequest request) {
        // Shiro's getCleanParam trims the value and returns null when it is blank.
        return WebUtils.getCleanParam(request, this.getCaptchaParam());
    }

    //统一认证通过后，以CAS用户名登录本系统
    @At(value = "/login", top = false)
    @Ok("re")
    public String user(HttpServletRequest request, HttpSession session) {
        // This is the session key under which the Jasig CAS client filters keep the validated
        // assertion.
        Assertion assertion = (Assertion) request.getSession().getAttribute("_const_cas_assertion_");
        // With no assertion, CAS has not authenticated this session, so the request is forwarded
        // (not redirected) to the mobile index.
        if(assertion == null) return "->:/mobile/index";
        String username = assertion.getPrincipal().toString();
        String password = "CHANGE_ME_PASSWORD";
        String captcha = this.getCaptcha(request);
        boolean rememberMe = false;
        String host = request.getRemoteHost();
        // The host and any captcha from the request travel with the token; the realm decides how
        // they are checked.
        AuthenticationToken token = new PlatformCaptchaToken(username, password, rememberMe, host, captcha);
        try {
            Subject subject = SecurityUtils.getSubject();
            // The subject is bound to the current thread so that later SecurityUtils calls in this
            // request see the same logged-in subject.
            ThreadContext.bind(subject);
            subject.login(token);
            Sys_user user = (Sys_user) subject.getPrincipal();
            // A null count is treated as 0, so a first login stores 1.
            int count = user.getLoginCount() == null ? 0 : user.getLoginCount();
            // loginIp is rewritten with the value already on the user, not the request's host.
            this.sysUserService.update(Chain.make("loginIp", user.getLoginIp())
                    .add("loginAt", Times.getTS())
                    .add("loginCount", count + 1)
                    .add("userOnline", true)
                    .add("loginSessionId", session.getId()), Cnd.where("id", "=", user.getId()));
            Sys_log sysLog = new Sys_log();
            sysLog.setType("info");
            sysLog.setTag("用户登陆");
            sysLog.setSrc(this.getClass().getName() + "#doLogin");
            sysLog.setMsg("成功登录系统！");
            sysLog.setIp(Lang.getIP(request));
            sysLog.setCreatedBy(user.getId());
            sysLog.setCreatedAt(Times.getTS());
            sysLog.setUsername(user.getUsername());
            // The log is written asynchronously, so the redirect does not wait on it.
            this.sLogService.async(sysLog);
            // These session keys match the ones IAppController sets, so both login paths leave the
            // session in the same shape.
            session.setAttribute("user", user);
            session.setAttribute("userId", user.getId());
            return ">>:/mobile/index";
        } catch (Exception e) {
            // Failed login, update or logging all end here.
            return ">>:/platform/home/500";
        }
    }
}
