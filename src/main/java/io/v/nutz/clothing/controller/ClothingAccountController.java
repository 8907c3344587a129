/*
 * Serves the payment maintenance page and its paged data for users with the clothing.account
 * permission. The data call passes straight through to the same clothing register query the record
 * page uses.
 */
package io.v.nutz.clothing.controller;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.clothing.services.ClothingRegisterService;
import io.v.nutz.modules.models.PageForm;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

/**
 * 款项维护
 */
@IocBean
@Ok("json:full")
@At("/platform/clothing/account")
public class ClothingAccountController {
    @Inject
    private ClothingRegisterService clothingRegisterService;

    @At("")
    @Ok("beetl:/platform/clothing/account.html")
    @RequiresPermissions("clothing.account")
    @RequiresAuthentication
    public void index() {
    }

    /**
     * 显示会员工会缴费列表
     *
     * @param pageForm 页面信息
     * @param projectId 项目Id
     * @param year 年份
     * @param unionId 工会Id
     * @return 缴费列表
     */
    @At
    @ViReturn
    @RequiresAuthentication
    public Object pageData(PageForm pageForm, String projectId, String year, String unionId) {
        // This is the same service call the record controller makes, so both pages show identical
        // rows for identical filters.
        return clothingRegisterService.pageData(pageForm, projectId, year, unionId);
    }
}
