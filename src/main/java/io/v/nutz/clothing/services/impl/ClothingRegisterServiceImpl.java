/*
 * Implements the registration service over Nutz DAO. It uses raw SQL templates whose $condition is
 * filled from a CndPlus built from the arguments, and returns paged or plain maps through the base
 * service helpers. Each registration row links a registering userId to one buyUserId under a
 * projectId. Its creation year, taken from ctime, is the year used for filtering. Adding takes
 * userId from the current Shiro principal, and removal runs its per-id deletes in one transaction.
 */
package io.v.nutz.clothing.services.impl;

import cn.hutool.core.util.StrUtil;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.activity.models.ActivityBasicSettings;
import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.clothing.models.ClothingRegister;
import io.v.nutz.clothing.services.ClothingRegisterService;
import io.v.nutz.dao.CndPlus;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.web.commons.utils.ShiroUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.Static;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.lang.util.NutMap;
import org.nutz.trans.Trans;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@IocBean(args = "refer:dao")
public class ClothingRegisterServiceImpl extends ViServiceImpl<ClothingRegister> implements ClothingRegisterService {

    private static final Logger log = LoggerFactory.getLogger(ClothingRegisterServiceImpl.class);

    /**
     * Accepts a plain identifier or one qualified by a single dot, such as "u.sex". The
     * caller-supplied search name becomes a column reference in the LIKE clause, so it must match
     * this pattern.
     */
    private static final Pattern COLUMN_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?");

    private static boolean isColumnName(String name) {
        return name != null && COLUMN_NAME.matcher(name).matches();
    }

    // 注入dao的构造函数
    public ClothingRegisterServiceImpl(Dao dao) {
        super(dao);
    }

    @Override
    public Pagination pageData(PageForm pageForm, String projectId, String year, String unionId) {

        CndPlus cnd = CndPlus.create();

        // 声明sql
        Sql sql = Sqls.create("""
                SELECT
                	c.*,
                	YEAR ( c.ctime ) AS `year`,
                	u.username,
                	u.unionname,
                	a.name AS projectName,
                	count(c.buyUserId) AS buyCount
                FROM
                	clothing_register c
                	LEFT JOIN `user` u ON u.id = c.userId
                	LEFT JOIN activity_basic_settings a ON a.CODE = c.projectId
                $condition
                """);

        // Users holding H04 but neither sysadmin nor A06 only see rows from their own union.
        if (!ShiroUtil.hasAnyRoles("sysadmin", "A06") && ShiroUtil.hasAnyRoles("H04")) {
            cnd.and("u.unionid", "=", Vi.getUnionId());
        }


        cnd.andExcludeEmpty("u.unionId", "=", unionId);
        cnd.andExcludeEmpty("c.projectId", "=", projectId);
        cnd.andExcludeEmpty("year(c.ctime)", "=", year);
        // Grouping by userId alone gives one row per registering user, and buyCount counts that
        // user's non-null buyUserId values. Rows from several projects or years merge unless
        // projectId and year are given.
        cnd.groupBy("c.userId");

        // "year" refers to the alias computed in the SELECT list.
        cnd.desc("year").asc("projectId");

        sql.setCondition(cnd);

        return listPageMap(pageForm.getPageNumber(), pageForm.getPageSize(), sql);
    }

    @Override
    public List<ActivityBasicSettings> getBuyClothesProject() {

        // A project is available for clothing purchase when its clothing column is set.
        return this.dao().query(ActivityBasicSettings.class, Cnd.where("clothing", "is not", null));
    }

    @Override
    public List<NutMap> findBuyClothesUser(String projectId, String userId, String year) {
        CndPlus cnd = CndPlus.create();

        // 声明sql
        Sql sql = Sqls.create("""
                SELECT
                	c.*,
                	u.username,
                	u.loginname,
                	u.sex,
                	u.mobile,
                	u.unitname,
                	u.unionname
                FROM
                	clothing_register c
                	LEFT JOIN `user` u ON u.id = c.buyUserId
                $condition
                """);

        cnd.andExcludeEmpty("c.projectId", "=", projectId);
        cnd.andExcludeEmpty("c.userId", "=", userId);
        cnd.andExcludeEmpty("year(c.ctime)", "=", year);

        sql.setCondition(cnd);

        return listMap(sql);
    }

    @Override
    public boolean doDelete(String projectId, String year, String userId) {
        // Removes every row that this registering user has in the project for the given year.
        int clearCount = this.dao().clear(ClothingRegister.class, Cnd.where("projectId", "=", projectId)
                .and("year(ctime)", "=", year)
                .and("userId", "=", userId));
        return clearCount >= 0;
    }

    @Override
    public Pagination getRegisterUser(PageForm pageForm, Integer year, String projectId, Boolean isBuy, String sex, String unionId) {
        CndPlus cnd = CndPlus.create();

        // 声明sql
        Sql sql = Sqls.create("""
                select
                    *
                from
                    `user` u
                $condition
                """);

        // Only users flagged as members are candidates.
        cnd.and("u.member", "=", true);
        // 协会id
        cnd.andExcludeEmpty("u.unionId", "=", StrUtil.isNotBlank(unionId) ? Integer.parseInt(unionId) : "");
        cnd.andExcludeEmpty("u.sex", "=", sex);
        // 搜索
        if (Strings.isNotBlank(pageForm.getSearchName()) && Strings.isNotBlank(pageForm.getSearchKeyword())) {
            // The name is checked before it reaches the LIKE clause, and the request fails rather
            // than searching on an invalid column.
            if (!isColumnName(pageForm.getSearchName())) {
                throw new IllegalArgumentException("invalid search column");
            }
            cnd.where().andLike(pageForm.getSearchName(), pageForm.getSearchKeyword());
        }
        if (year != null) {
            // The window covers the given year and the year before it: for 2024, rows created in
            // 2024 or 2023 match. isBuy picks whether users already bought for in that window (in)
            // or not yet bought for (not in) are returned.
            int lastYear = year - 1;
            cnd.and(new Static(
                    "id %s (select buyUserId from clothing_register where projectId = '%s' and (year(ctime) = '%s' or year(ctime) = '%s'))"
                            .formatted(isBuy ? "in" : "not in", Sqls.escapeSqlFieldValue(projectId), year, lastYear))
            );
        }

        sql.setCondition(cnd);

        return this.listPageMap(pageForm.getPageNumber(), pageForm.getPageSize(), sql);
    }

    @Override
    public Object add(String[] ids, String projectId) {
        List<ClothingRegister> clothingRegisterList = new ArrayList<>();

        for (String id : ids) {
            ClothingRegister clothingRegister = new ClothingRegister();

            clothingRegister.setProjectId(projectId);
            // Every new row records the current Shiro principal's id as the registering user, and
            // each entry in ids becomes one buyUserId.
            clothingRegister.setUserId(ShiroUtil.getPrincipalProperty("id").toString());
            clothingRegister.setCtime(DateUtil.getDateTime());
            clothingRegister.setBuyUserId(id);
            clothingRegisterList.add(clothingRegister);
        }
        return this.dao().insert(clothingRegisterList);

    }

    @Override
    public boolean removeBuyUser(String[] ids, String projectId, Integer year) {
        // All per-id deletes run in one transaction, so a failure on any id rolls back the rest
        // and propagates as an exception. Otherwise the method returns true.
        Trans.exec(() -> {
            for (String id : ids) {
                this.dao().clear(ClothingRegister.class, Cnd.where("projectId", "=", projectId)
                        .and("year(ctime)", "=", year)
                        .and("buyUserId", "=", id));
            }
        });

        return true;
    }

    @Override
    public boolean deleteBuyUser(String id) {
        // Deletes a single registration row by its own primary key, unlike doDelete, which matches
        // by project, year and user.
        int clearCount = this.dao().clear(ClothingRegister.class, Cnd.where("id", "=", id));
        return clearCount >= 0;
    }

}
