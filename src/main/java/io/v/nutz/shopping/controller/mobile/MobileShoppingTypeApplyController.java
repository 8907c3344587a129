/*
 * Serves only the mobile purchase-application page under /mobile/shoppingType/apply, to logged-in
 * users with the shopping.shoppingType.apply permission.
 */
package io.v.nutz.shopping.controller.mobile;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

/**
 * @Description: 物品选购申请控制
 */
@At("/mobile/shoppingType/apply")
@Ok("json:full")
@IocBean
@RequiresAuthentication
public class MobileShoppingTypeApplyController {

    @At("")
    @Ok("beetl:/platform/shopping/mobile/mobileShoppingTypeApply.html")
    @RequiresPermissions(value = {"shopping.shoppingType.apply"})
    public void index() {
    }
}
