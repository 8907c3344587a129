/*
 * Maintains ShoppingType records under /platform/shoppingType/apply through BaseService. It offers
 * a filtered paged list, insert-or-update keyed on id, an enable toggle, delete, and a lookup by
 * typeName. Every route needs a logged-in user. The page and all write endpoints also need the
 * shopping.shoppingType.apply permission, while pageData and getShoppingType do not.
 */
package io.v.nutz.shopping.controller;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.service.BaseService;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.shopping.models.ShoppingType;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;

/**
 * @Description: 物品选购申请控制
 */
@At("/platform/shoppingType/apply")
@Ok("json:full")
@IocBean
@RequiresAuthentication
public class ShoppingTypeApplyController {

    @Inject
    private BaseService baseService;

    @At("")
    @Ok("beetl:/platform/shopping/shoppingTypeApply.html")
    @RequiresPermissions(value = {"shopping.shoppingType.apply"})
    public void index() {
    }

    @At
    @ViReturn
    public Object pageData(PageForm page, Integer year, String shoppingName, String[] typeName) {
        // andEX adds each filter only when its value is present, so an omitted year, shoppingName
        // or typeName leaves that column unfiltered. The typeName array becomes an IN list, and
        // the finished condition replaces $condition.
        Sql sql = Sqls.create("select * from shopping_type $condition\n");
        Cnd cnd = Cnd.NEW();
        cnd.andEX("year", "=", year);
        cnd.andEX("shoppingName", "=", shoppingName);
        cnd.andEX("typeName", "in", typeName);
        sql.setCondition(cnd);
        return baseService.listPageMap(page.getPageNumber(), page.getPageSize(), sql);
    }

    @At
    @ViReturn
    @RequiresPermissions(value = {"shopping.shoppingType.apply"})
    public Object submit(@Param("shoppingType") ShoppingType shoppingType) {
        // A blank id means a new record, which is inserted. Otherwise only the non-null fields of
        // the existing row are updated.
        if (Strings.isNotBlank(shoppingType.getId())) {
            baseService.updateIgnoreNull(shoppingType);
        } else {
            baseService.insert(shoppingType);
        }
        return null;
    }

    @At
    @ViReturn
    @RequiresPermissions(value = {"shopping.shoppingType.apply"})
    public Object isEnableChange(boolean isEnable, String id) {
        // Changes only the isEnable column of the row with the given id, leaving the other columns
        // as they are.
        baseService.dao().update(ShoppingType.class, Chain.make("isEnable", isEnable), Cnd.where("id", "=", id));
        return null;
    }

    @At
    @ViReturn
    @RequiresPermissions(value = {"shopping.shoppingType.apply"})
    public Object doDelete(String id) {
        baseService.dao().delete(ShoppingType.class, id);
        return null;
    }

    @At
    @ViReturn
    public Object getShoppingType(String typeName) {
        // Without a typeName, andEX drops the filter and every ShoppingType row is returned.
        return baseService.dao().query(ShoppingType.class, Cnd.NEW().andEX("typeName", "=", typeName));
    }
}
