/*
 * Pages the blessing_user send records together with the blessing name and the recipient user's
 * details. Filters come from an optional free search column, the blessing name and exact matches
 * on user attributes and application date. Results are sorted by blessing, then by newest
 * application date, then by unit.
 */
package io.v.nutz.blessing.controller;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.blessing.service.BlessingService;
import io.v.nutz.modules.models.PageForm;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

/**
 * @Description: 祝福发送列表
 */
@IocBean
@Ok("json:full")
@RequiresAuthentication
@At("/platform/blessing/userList")
public class BlessingUserController {

    @Inject
    private BlessingService blessingService;

    @At("")
    @Ok("beetl:/platform/blessing/blessingUser.html")
    @RequiresPermissions("blessing.user")
    public void index(){}

    @At
    @ViReturn
    public Object pageData(PageForm pageForm, String data, String unionId, String unitId, String personType,
                           String userState, String sex, String blessingName){

        Cnd cnd = Cnd.NEW();
        // The left joins keep send rows whose blessing or user no longer exists, with those
        // columns returned as null.
        Sql sql = Sqls.create("SELECT\n" +
                "\tu.loginname,\n" +
                "\tu.username,\n" +
                "\tu.sex,\n" +
                "\tu.personType,\n" +
                "\tu.userState,\n" +
                "\tu.unionname,\n" +
                "\tu.unitname,\n" +
                "\tu.birthday,\n" +
                "\tblu.*,\n" +
                "\tbl.blessingName\n" +
                "FROM\n" +
                "\tblessing_user blu\n" +
                "\tLEFT JOIN blessing bl ON bl.id = blu.blessingId\n" +
                "\tLEFT JOIN `user` u ON u.id = blu.userId\n" +
                "$condition\n");

        // The search name is used as a column name, so only plain identifiers are accepted
        if (Strings.isNotBlank(pageForm.getSearchKeyword()) && Strings.isNotBlank(pageForm.getSearchName())
                && pageForm.getSearchName().matches("[A-Za-z_][A-Za-z0-9_.]*")){
            // A value such as "u.username" passes the pattern, while a name containing spaces,
            // quotes or operators skips this filter entirely.
            cnd.where().andLike(pageForm.getSearchName(), pageForm.getSearchKeyword());
        }

        if (Strings.isNotBlank(blessingName)){
            cnd.where().andLike("bl.blessingName", blessingName);
        }

        // andEX adds a clause only when its value is non-null and non-empty, so each omitted
        // request parameter simply leaves that filter out.
        cnd.andEX("u.unionid", "=", unionId);
        cnd.andEX("u.unitid", "=", unitId);
        cnd.andEX("u.personType", "=", personType);
        cnd.andEX("u.userState", "=", userState);
        cnd.andEX("u.sex", "=", sex);

        // This is exact string equality, so data must match the stored applyDate text exactly.
        cnd.andEX("blu.applyDate", "=", data);

        // Orders newest application dates first within each blessing, then by unit id descending.
        cnd.desc("blu.blessingId");
        cnd.desc("blu.applyDate");
        cnd.desc("u.unitid");

        sql.setCondition(cnd);

        return blessingService.listPageMap(pageForm.getPageNumber(), pageForm.getPageSize(), sql);
    }

}
