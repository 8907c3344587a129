/*
 * Provides the query page under /platform/syr/cxtj/dgncx and a paged search over syr_xx records.
 * Each record is joined with its state name and the submitting user's details. pageData builds one
 * Cnd from optional filters, a role-based union restriction and a fixed state floor, then picks a
 * sort order. It substitutes the Cnd into the SQL and pages it through BaseService.
 */
package io.v.nutz.syr.controller.cxtj;

import cn.hutool.core.util.StrUtil;
import cn.wizzer.framework.base.service.BaseService;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.PageUtil;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.syr.UnionUnitUtil;
import io.v.nutz.web.commons.utils.ShiroUtil;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.boot.starter.ftp.FtpService;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Lang;
import org.nutz.lang.Strings;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

/**
 * @description：关键课题
 */
@IocBean
@At("/platform/syr/cxtj/dgncx")
@Ok("json:full")
public class SyrDgncxController {

    @Inject
    private BaseService baseService;
    @Inject
    private FtpService ftpService;
    @Inject
    private UnionUnitUtil unionUnitUtil;

    @RequiresPermissions("syr.cxtj.dgncx")
    @At("")
    @Ok("beetl:/platform/syr/cxtj/dgncx.html")
    public void index() {
    }

    @At
    @ViReturn
    public Object pageData(Integer year, Integer pageNumber, Integer pageSize, String pageOrderName, String pageOrderBy, String xmmc, String unionid, String unitid, String searchName, String searchKeyword) {
        Sql sql = Sqls.create("SELECT\n" +
                "\txx.*,\n" +
                "\tstate.name as statename,\n" +
                "\tu.username,\n" +
                "\tu.mobile,\n" +
                "\tu.birthday,\n" +
                "\tu.sex,\n" +
                "\tu.email\n" +
                "FROM\n" +
                "\tsyr_xx xx\n" +
                "\tLEFT JOIN syr_state state on state.id = xx.state\n" +
                "\tLEFT JOIN user u ON u.id = xx.userid\n" +
                "\t$condition\n");
        Cnd cnd = Cnd.NEW();
        // andEX skips this filter when year is null, so all years are returned.
        cnd.andEX("YEAR(xx.sbrq)", "=", year);
        // Only users holding H04 but neither sysadmin nor A06 are limited to records whose ghid is
        // in the union list from unionUnitUtil. Users without H04 get no union restriction.
        if (!ShiroUtil.hasAnyRoles(Lang.array("sysadmin", "A06")) && ShiroUtil.hasRole("H04")) {
            cnd.and("xx.ghid", "in", unionUnitUtil.getUnionList());
        }
        if (StrUtil.isNotBlank(xmmc)) {
            cnd.where().andLike("xx.xmmc", xmmc);
        }
        // Both id filters use andEX, so a null or empty unionid or unitid adds nothing.
        cnd.andEX("xx.ghid", "=", unionid);
        cnd.andEX("xx.dwid", "=", unitid);
        // searchName becomes a column name, so it is used only when Vi.isColumnName accepts it.
        if (StrUtil.isNotBlank(searchName) && StrUtil.isNotBlank(searchKeyword) && Vi.isColumnName(searchName)) {
            cnd.where().andLike(searchName, searchKeyword);
        }
        // Always applied, so records with state 10 or lower never appear here.
        cnd.and("xx.state", ">", 10);
        if (Strings.isNotBlank(pageOrderName) && Strings.isNotBlank(pageOrderBy) && Vi.isColumnName(pageOrderName)) {
            // The caller's sort is used only when both values are non-blank and the column passes
            // Vi.isColumnName. Otherwise the order is union sort code ascending, then newest sbrq,
            // then highest state.
            cnd.orderBy(pageOrderName, PageUtil.getOrder(pageOrderBy));
        } else {
            cnd.asc("u.syrUnionSortCode").desc("xx.sbrq").desc("xx.state");
        }
        sql.setCondition(cnd);
        return baseService.listPage(pageNumber, pageSize, sql);
    }
}
