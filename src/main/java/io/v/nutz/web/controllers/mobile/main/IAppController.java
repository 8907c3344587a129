/*
 * Logs a mobile app user in from an external token. Calling /mobile/app renders a loading page.
 * /mobile/app/index sends the token to a remote check endpoint, reads the "xgh" field as the login
 * name, looks up the local user, logs them into Shiro with a constant password and stores them in
 * the session. Error code 1 means the name has no local user, and code 2 means the token was
 * blank.
 */
package io.v.nutz.web.controllers.mobile.main;

import cn.wizzer.framework.base.Result;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.sys.models.Sys_user;
import io.v.nutz.sys.services.SysUserService;
import io.v.nutz.web.commons.shiro.token.PlatformCaptchaToken;

import javax.servlet.http.HttpSession;

import org.apache.shiro.SecurityUtils;
import org.nutz.dao.Cnd;
import org.nutz.http.Http;
import org.nutz.http.Response;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.json.Json;
import org.nutz.lang.Lang;
import org.nutz.lang.Strings;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@At("/mobile/app")
public class IAppController {

    private static final String URL = "https://auth.example/api/login/checktoken";

    @Inject
    private SysUserService sysUserService;

    @At("")
    @Ok("beetl:/mobile/loading.html")
    public void index(){
    }

    @At
    @ViReturn
    @Ok("json:full")
    public Object index(String token , HttpSession session){
        if(Strings.isNotBlank(token)){
            // The token goes as a query parameter, with a 9000 ms timeout.
            Response response = Http.get(URL,new NutMap().setv("token",token),9000);
            // If the response has no "xgh" field, loginName is null and the lookup below finds no
            // user.
            String loginName = Json.fromJson(NutMap.class,response.getContent()).getString("xgh");
            Sys_user user = sysUserService.fetch(Cnd.where("loginname","=",loginName));
            // A null fetch result counts as empty and falls through to error code 1.
            if(Lang.isNotEmpty(user)){
                // Shiro login happens before the session attributes are set, so a login exception
                // leaves the session untouched.
                SecurityUtils.getSubject().login(new PlatformCaptchaToken(loginName, "CHANGE_ME_PASSWORD", false, null, null));
                //塞到session里
                session.setAttribute("user",user);
                session.setAttribute("userId",user.getId());
                return Result.success().addData(loginName);
            }
            return Result.error(1,"当前用户信息不在智慧工会系统中，请联系校工会老师进行人员数据更新！");
        }
        return Result.error(2,"token为空");
    }

}
