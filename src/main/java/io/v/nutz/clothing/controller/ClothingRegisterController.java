/*
 * Drives the clothing registration page: lists users filtered by year, project, purchase state,
 * sex and union, and toggles registration for selected users. doHandler adds the selected users to
 * a project when isBuy is false and removes their purchase records for that year when it is true.
 * The union tree is rooted at an "All" node.
 */
package io.v.nutz.clothing.controller;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.clothing.services.ClothingRegisterService;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.sys.models.Sys_user;
import io.v.nutz.sys.services.SysUnionService;
import io.v.nutz.web.commons.utils.ShiroUtil;

import java.util.List;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.entity.Record;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

/**
 * 服装登记管理
 */
@IocBean
@Ok("json:full")
@At("/platform/clothing/register")
public class ClothingRegisterController {

    @Inject
    private ClothingRegisterService clothingRegisterService;
    @Inject
    private SysUnionService sysUnionService;

    @At("")
    @Ok("beetl:/platform/clothing/register.html")
    @RequiresPermissions("clothing.register")
    public void index() {
    }

    /**
     * 按状态显示注册会员列表
     *
     * @param pageForm  页面信息
     * @param year      年份
     * @param projectId 项目Id
     * @param isBuy     是否缴费状态
     * @param sex       性别
     * @param unionId   工会Id
     * @return 注册会员列表
     */
    @At
    @ViReturn
    public Object pageData(PageForm pageForm, Integer year, String projectId, Boolean isBuy, String sex, String unionId) {
        return clothingRegisterService.getRegisterUser(pageForm, year, projectId, isBuy, sex, unionId);
    }



    /**
     * 登记服装
     * @param ids 用户ID
     * @param projectId 项目ID
     * @param year 年份
     * @param isBuy 是否登记
     */
    @At
    @ViReturn
    public Object doHandler(String[] ids, String projectId, Integer year, Boolean isBuy) {
        // isBuy is the users' current state, so false registers them and true removes their
        // purchases for the given year.
        if (!isBuy) {
            clothingRegisterService.add(ids, projectId);
        } else {
            clothingRegisterService.removeBuyUser(ids, projectId, year);
        }

        return null;
    }

    /**
     * 获取可购买服装项目
     *
     * @return 项目集合
     */
    @At
    @ViReturn
    public Object getBuyClothesProject() {

        return clothingRegisterService.getBuyClothesProject();
    }

    /**
     * 获取工会树结构
     * @return 工会树
     */
    @At
    @ViReturn
    public Object getTreeUnionList() {
        Record record = new Record();
        record.set("unionname","全部");
        // Holders of sysadmin or A06 see every union sorted by union code; anyone else sees only
        // their own union as the single child.
        if (ShiroUtil.hasAnyRoles("sysadmin", "A06")) {
            record.set("sysadmin",true);
            record.set("childrens", sysUnionService.query(Cnd.NEW().asc("unioncode")));
        } else {
            Sys_user user = (Sys_user) ShiroUtil.getPrincipal();
            record.set("sysadmin",false);
            // List.of builds a one-element immutable list from the current user's union.
            record.set("childrens", List.of(sysUnionService.fetch(user.getUnion().getId())));
        }
        return record;
    }


}
