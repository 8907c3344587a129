/*
 * Handles the clothing record page: paged listing, deleting a registrant's records, listing and
 * deleting purchase entries, and exporting a Word sign-up sheet. Each JSON endpoint checks its
 * required parameters and returns Result.error with a message before calling
 * ClothingRegisterService, turning its boolean into success or error. The export reads users and
 * roles through the Dao directly, builds a header map and a numbered row list, then renders a
 * classpath template into the response.
 */
package io.v.nutz.clothing.controller;

import cn.hutool.core.util.StrUtil;

import com.deepoove.poi.XWPFTemplate;
import com.deepoove.poi.config.Configure;
import com.deepoove.poi.policy.HackLoopTableRenderPolicy;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.result.Result;
import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.clothing.services.ClothingRegisterService;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.sys.models.Sys_user;
import io.v.nutz.sys.models.Sys_user_role;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

/**
 * 服装记录
 */
@IocBean
@Ok("json:full")
@At("/platform/clothing/record")
public class ClothingRecordController {

    @Inject
    private ClothingRegisterService clothingRegisterService;

    @Inject
    private Dao dao;


    @At("")
    @Ok("beetl:/platform/clothing/record.html")
    @RequiresPermissions("clothing.record")
    @RequiresAuthentication
    public void index() {
    }

    /**
     * 显示会员工会缴费列表
     *
     * @param pageForm 页面信息
     * @param projectId 项目ID
     * @param year 年份
     * @param unionId 工会ID
     * @return 缴费列表
     */
    @At
    @ViReturn
    @RequiresAuthentication
    public Object pageData(PageForm pageForm, String projectId, String year, String unionId) {
        return clothingRegisterService.pageData(pageForm, projectId, year, unionId);
    }


    /**
     * 删除服装登记信息
     *
     * @param projectId 项目ID
     * @param year      年份
     * @param userId    登记人ID
     * @return 操作结果
     */
    @At
    @RequiresAuthentication
    public Object doDelete(String projectId, String year, String userId) {
        // The three checks run in order and return only the first missing field's message, so a
        // call missing both project and year reports only the project.
        if (StrUtil.isBlank(projectId)) {
            return Result.error("项目不能为空！");
        }
        if (StrUtil.isBlank(year)) {
            return Result.error("年份不能为空！");
        }
        if (StrUtil.isBlank(userId)) {
            return Result.error("登记人不能为空！");
        }
        boolean deleted = clothingRegisterService.doDelete(projectId, year, userId);

        return deleted ? Result.success() : Result.error();
    }

    /**
     * 购买服装人员名单
     *
     * @param projectId 项目ID
     * @param userId    登记人ID
     * @param year      年份
     * @return 服装人员名单
     */
    @At
    @RequiresAuthentication
    public Object findBuyClothesUser(String projectId, String userId, String year) {
        if (StrUtil.isBlank(projectId)) {
            return Result.error("项目不能为空！");
        }
        // Only projectId is required here; userId and year are passed on even when blank.
        List<NutMap> buyClothesUsers = clothingRegisterService.findBuyClothesUser(projectId, userId, year);

        return Result.success(buyClothesUsers);
    }

    /**
     * 删除购买记录
     *
     * @param id 购买记录ID
     * @return 删除状态
     */
    @At
    @RequiresAuthentication
    public Object deleteBuyUser(String id) {
        if (StrUtil.isBlank(id)) {
            return Result.error("项目不能为空！");
        }
        boolean deleted = clothingRegisterService.deleteBuyUser(id);

        return deleted ? Result.success() : Result.error();
    }

    @At
    @Ok("void")
    public void doExport(String year, String projectId, String userId, HttpServletRequest request, HttpServletResponse response) throws IOException {
        // The clothes map feeds the sheet's header fields: union leader name and creation date.
        NutMap clothes = NutMap.NEW();

        org.nutz.dao.entity.Record user = dao.fetch("user", Cnd.where("id", "=", userId));
        // The union leader is the user holding a fixed role id within the same union as the given
        // user; with no such role holder, or no matching user, the name is left empty.
        Sys_user_role userRole = dao.fetch(Sys_user_role.class, Cnd.where("unionid", "=", user.getString("unionid")).and("roleId", "=", "5d342e614e9a48288d50154bcdcc75d3"));
        if (userRole != null) {
            Sys_user unionLeader = dao.fetch(Sys_user.class, userRole.getUserId());
            clothes.put("unionLeader", unionLeader != null ? unionLeader.getUsername() : "");
        } else {
            clothes.put("unionLeader", "");
        }
        clothes.put("ctime", DateUtil.getDate());
        Cnd cnd = Cnd.NEW();
        // $condition is replaced by the Cnd below as a WHERE clause, and the constant column
        // things labels every row as clothing.
        Sql sql = Sqls.create("SELECT\n" +
                "\tc.*,\n" +
                "\tu.username,\n" +
                "\tu.loginname,\n" +
                "\tu.sex,\n" +
                "\tu.mobile,\n" +
                "\tu.unitname,\n" +
                "\tu.unionname,\n" +
                "\t'服装' as things\n" +
                "FROM\n" +
                "\tclothing_register c\n" +
                "\tLEFT JOIN `user` u ON u.id = c.buyUserId\n$condition\n");
        // year(ctime) compares only the year part of the record time, so year "2023" matches any
        // date in that year.
        cnd.and("year(ctime)", "=", year);
        cnd.and("projectId", "=", projectId);
        cnd.and("userId", "=", userId);
        sql.setCondition(cnd);
        List<org.nutz.dao.entity.Record> buyUserList = clothingRegisterService.list(sql);
        // Rows get a one-based index for the sheet, so the first record shows 1 and the tenth
        // shows 10.
        for (int i = 0; i < buyUserList.size(); i++) {
            buyUserList.get(i).put("index", i + 1);
        }

        // HackLoopTableRenderPolicy repeats a template table row once per element of the list
        // bound to the buys tag.
        HackLoopTableRenderPolicy policy = new HackLoopTableRenderPolicy();
        Configure config = Configure.newBuilder()
                .bind("buys", policy)
                .build();

        HashMap<String, Object> map = new HashMap<>();
        map.put("clothes", clothes);
        map.put("buys", buyUserList);

        String fileName = "服装登记表";
        String codedFileName = URLEncoder.encode(fileName, "UTF-8");

        // Firefox gets the raw name bytes reinterpreted as ISO8859-1 in the header, while other
        // browsers get the URL-encoded UTF-8 name; both append .docx.
        String agent = request.getHeader("USER-AGENT").toLowerCase();
        if (agent.contains("firefox")) { // 火狐浏览器
            response.setCharacterEncoding("utf-8");
            response.setHeader("content-disposition", "attachment;filename=" + new String(fileName.getBytes(), "ISO8859-1") + ".docx");
        } else { // 其它浏览器
            response.setHeader("content-disposition", "attachment;filename=" + codedFileName + ".docx");
        }
        // The template is loaded from docTemplate/clothes.docx on the classpath and rendered
        // straight into the response output stream.
        InputStream inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream("docTemplate/clothes.docx");
        XWPFTemplate.compile(inputStream, config).render(map, response.getOutputStream());
        inputStream.close();

    }

}
