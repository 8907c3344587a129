package io.v.nutz.web.controllers;

import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

/**
 * The pages the sign-in lands on: the mobile home after success, the error page after failure.
 */
@IocBean
public class HomeController {

    @At("/mobile/index")
    @Ok("beetl:/mobile/index.html")
    public void mobileIndex() {
    }

    @At("/platform/home/500")
    @Ok("beetl:/platform/home/500.html")
    public void error() {
    }
}
