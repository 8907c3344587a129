/*
 * Builds one SQL query that lists users together with their role assignments, filtered by a
 * structure of match conditions. Both public methods call generateSql and differ only in which
 * inherited list method runs the result: the paged one uses the PageForm, the other returns all
 * rows. generateSql fills the $condition placeholder with a single Cnd that holds the condition
 * expressions, a grouping by user id and a fixed sort order.
 */
package io.v.nutz.userFilter.service.impl;

import cn.hutool.core.util.StrUtil;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.data.constant.MatchMethod;
import io.v.nutz.data.model.MatchCondition;
import io.v.nutz.data.model.MatchConditionStructure;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.userFilter.service.UserFilterService;

import java.util.List;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.SqlExpressionGroup;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Lang;
import org.nutz.lang.util.NutMap;

@IocBean(args = {"refer:dao"})
public class UserFilterServiceImpl extends ViServiceImpl implements UserFilterService {
    public UserFilterServiceImpl(Dao dao) {
        super(dao);
    }

    @Override
    public Pagination findUserByCnd(PageForm pageForm, MatchConditionStructure matchConditionStructure) {
        return this.list(pageForm, generateSql(matchConditionStructure));
    }

    @Override
    public List<NutMap> findUserByCnd(MatchConditionStructure matchConditionStructure) {
        return this.list(generateSql(matchConditionStructure));
    }

    // Each condition with a non-blank field adds its own expression to seg through its
    // operational's exec, which also receives the structure's match method. Conditions with blank
    // fields are skipped, so an empty list leaves only the 1=1 expression and matches every user.
    private Sql generateSql(MatchConditionStructure matchConditionStructure) {
        MatchMethod method = matchConditionStructure.getMethod();
        List<MatchCondition> conditionList = matchConditionStructure.getConditions();
        // The RIGHT JOIN keeps users that have no sys_user_role row; for them roleid, jdhid and
        // dbtid come back null.
        Sql sql = Sqls.create("SELECT\n" +
                "\tu.id,\n" +
                "\tu.username,\n" +
                "\tu.loginname,\n" +
                "\tu.sex,\n" +
                "\tu.unitname,\n" +
                "\tu.unionname,\n" +
                "\tsur.roleid,\n" +
                "\tsur.jdhid,\n" +
                "\tsur.dbtid\n" +
                "FROM\n" +
                "    sys_user_role sur\n" +
                "    RIGHT JOIN `user` u ON u.id = sur.userId\n" +
                "$condition\n");
        Cnd cnd = Cnd.NEW();
        cnd.and("1", "=", 1);
        SqlExpressionGroup seg = new SqlExpressionGroup();
        for (MatchCondition condition : conditionList) {
            if (StrUtil.isNotBlank(condition.getField())) {
                try {
                    condition.getOperational().exec(seg, condition.getField(), condition.getValue(), method);
                } catch (Exception e) {
                    // Any failure inside exec is rethrown unchecked, so the query is never built
                    // from a partial condition set.
                    throw Lang.wrapThrow(e);
                }
            }
        }
        // A user with several role rows would otherwise appear once per row; grouping by u.id
        // folds them into one row per user.
        cnd.groupBy("u.id");
        cnd.desc("u.unitid").desc("u.unionid").desc("u.sex");
        cnd.and(seg);
        sql.setCondition(cnd);
        return sql;
    }
}
