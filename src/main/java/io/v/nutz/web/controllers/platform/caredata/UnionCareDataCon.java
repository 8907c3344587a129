/*
 * Serves a union statistics dashboard over HTTP: one action renders the page template, and every
 * other action runs fixed SQL counts or sums and returns them as JSON inside a Result. Each data
 * action takes the same path. It builds Nutz Sql objects, may narrow them with a role-based IN
 * filter substituted into a $ placeholder, runs them through the injected services, and packs the
 * numbers into maps or lists of labelled entries. Year-ranged actions fall back to the ten years
 * ending with the current one when either bound is missing, and rebind the same Sql object once
 * per year. Any exception becomes Result.error().
 */
package io.v.nutz.web.controllers.platform.caredata;

import cn.wizzer.framework.base.Result;
import cn.wizzer.framework.base.service.BaseService;

import io.v.nutz.base.utils.Vi;
import io.v.nutz.sys.services.SysUserService;
import io.v.nutz.web.commons.utils.ShiroUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.log.Log;
import org.nutz.log.Logs;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@At(value = "/platform/caredata/union")
@IocBean
@Ok(value = "json")
@RequiresAuthentication
public class UnionCareDataCon {
    private static final Log log = Logs.get();
    /**
     * Runs the count queries and the single-shot list queries; the per-year sum and count loops
     * call sysUserService.list instead and read the first Record.
     */
    @Inject
    private BaseService baseService;
    @Inject
    private SysUserService sysUserService;
    @Inject
    private Vi vi;

    /**
     * Only renders the Beetl template; every figure on the page comes from the other actions.
     */
    @At("")
    @Ok("beetl:/platform/caredata/UnionCareData.html")
    @RequiresPermissions("caredata.union")
    public void index() {
    }

    /**
     * Returns six headline counts under fixed keys. Five of the queries carry a $fgh placeholder
     * and can be narrowed to the user's unions; sql4, the school-activity count, has none and is
     * the same for every caller.
     */
    @At
    public Object getNumData() {
        try {
            // $fgh is raw text substitution, not a bound parameter, so whatever is set is pasted
            // into the SQL after "1= 1".
            Sql sql1 = Sqls.create("SELECT count(1) FROM member u  WHERE  1= 1 $fgh");
            Sql sql2 = Sqls.create("SELECT count(1) from sys_union fgh WHERE 1=1 $fgh");
            Sql sql3 = Sqls.create("SELECT count(1) from sys_club st left join sys_user u on st.fzr = u.id left join sys_unit un  on u.unitid = un.id left join sys_union fgh on fgh.id = un.unionid WHERE 1=1 $fgh");
            // An activity counts as current when today's date lies in the half-open range
            // [startTime, endTime): one whose endTime equals today is not counted.
            Sql sql4 = Sqls.create("SELECT count( 1 ) FROM activity_school hd WHERE date(now()) >= hd.startTime AND date(now()) < hd.endTime");
            Sql sql5 = Sqls.create("SELECT count(1) from activity_tissue hd left join sys_union fgh on hd.unionId = fgh.id WHERE date(now()) >= hd.startTime and date(now()) < hd.endTime AND hd.type=1 $fgh");
            // Same half-open date window as sql5 but for type 2, and the union filter is applied
            // to the joined `user` row's unionId rather than to sys_union.
            Sql sql6 = Sqls.create("SELECT\n" +
                    "\tCOUNT( 1 )\n" +
                    "FROM\n" +
                    "\tactivity_tissue hd\n" +
                    "\tLEFT JOIN `user` us ON hd.unionId = us.unionid\n" +
                    "\tLEFT JOIN sys_club cl ON cl.fzr = us.id\n" +
                    "WHERE\n" +
                    "\tdate(\n" +
                    "\tnow()) >= hd.startTime\n" +
                    "\tAND date(\n" +
                    "\tnow()) < hd.endTime\n" +
                    "\tAND hd.type =2 $fgh\n");
            // Narrowing applies only to users who hold H04 and hold neither sysadmin nor A06; for
            // everyone else $fgh is left unset and this code adds no union restriction.
            if (!ShiroUtil.hasAnyRoles("sysadmin", "A06") && ShiroUtil.hasRole("H04")) {
                // The returned string is appended directly after "in", so it has to already be a
                // parenthesised SQL list for the queries to parse.
                String fghs = vi.getMangeUnionStr();
                // The same list is matched against a different column per query: member.unionid
                // here, sys_union.id for the union, club and department-activity counts, and
                // `user`.unionId for club activities.
                sql1.setVar("fgh", "AND unionid in " + fghs);
                sql2.setVar("fgh", "AND fgh.id in " + fghs);
                sql3.setVar("fgh", "AND fgh.id in " + fghs);
                sql5.setVar("fgh", "AND fgh.id in " + fghs);
                sql6.setVar("fgh", "AND us.unionId in " + fghs);
            }
            // In the double-brace HashMap the counts run inside the anonymous initializer, one
            // after another, so one failing query aborts the whole map and lands in the catch.
            Map result = new HashMap() {{
                put("hy_num", baseService.count(sql1));
                put("fgh_num", baseService.count(sql2));
                put("st_num", baseService.count(sql3));
                put("xhd_num", baseService.count(sql4));
                put("fhhd_num", baseService.count(sql5));
                put("sthd_num", baseService.count(sql6));
            }};
            return Result.success().addData(result);
        } catch (Exception e) {
            log.error(e);
            return Result.error();
        }

    }

    /**
     * Returns two {name, value} entries, one per sex label, each holding a member count.
     */
    @At
    public Object getHyNumBySex() {
        try {
            // unionid!='' leaves out members with an empty union id; rows with a NULL unionid fail
            // that comparison in SQL as well.
            Sql sql1 = Sqls.create("SELECT IFNULL(count(1),0) FROM member u  WHERE u.sex='男' and unionid!='' $fgh");
            Sql sql2 = Sqls.create("SELECT IFNULL(count(1),0) FROM member u  WHERE u.sex='女' and unionid!='' $fgh");
            if (!ShiroUtil.hasAnyRoles("sysadmin", "A06") && ShiroUtil.hasRole("H04")) {
                String fghs = vi.getMangeUnionStr();
                sql1.setVar("fgh", "AND unionid in " + fghs);
                sql2.setVar("fgh", "AND unionid in " + fghs);
            }
            return Result.success().addData(new ArrayList() {{
                add(new HashMap<String, Object>() {{
                    put("name", "男");
                    put("value", baseService.count(sql1));
                }});
                add(new HashMap<String, Object>() {{
                    put("name", "女");
                    put("value", baseService.count(sql2));
                }});
            }});
        } catch (Exception e) {
            log.error(e);
            return Result.error();
        }
    }

    /**
     * Builds one {year, num} member-count entry per year in the inclusive range
     * startYear..endYear. Past years are read from the member_his rows tagged with that year, and
     * the current year is counted from the live member table. With defaults the years
     * nowYear-9..nowYear-1 come from member_his and nowYear from member, which gives ten entries.
     * If startYear is greater than endYear the loop never runs and an empty list is returned.
     */
    @At
    public Object getYearHyNum(Integer startYear, Integer endYear) {
        try {
            // @year is a bound parameter set per iteration, while $union is text substitution set
            // once below.
            Sql sql = Sqls.create("select count(1) from member_his where year = @year $union\n");
            Sql sql2 = Sqls.create("select count(1) from member where 1 = 1 $union\n");
            if (!ShiroUtil.hasAnyRoles("sysadmin", "A06") && ShiroUtil.hasRole("H04")) {
                String fghs = vi.getMangeUnionStr();
                sql.setVar("union", "AND unionid in " + fghs);
                sql2.setVar("union", "AND unionid in " + fghs);
            }
            ArrayList<Object> list = new ArrayList<>();
            // nowYear is taken before the defaulting step because it also picks, for any given
            // range, which year reads the live table.
            int nowYear = Calendar.getInstance().get(Calendar.YEAR);
            // If either bound is null, both are replaced, so a lone startYear or endYear is
            // ignored.
            if (startYear == null || endYear == null) {
                startYear = nowYear - 9;
                endYear = nowYear;
            }
            for (int i = startYear; i <= endYear; i++) {
                int count = 0;
                if (i != nowYear) {
                    // setParam rebinds year on the same Sql object, so every past year reuses one
                    // statement with a new value.
                    count = baseService.count(sql.setParam("year", i));
                } else {
                    count = baseService.count(sql2);
                }
                // Map.of gives an immutable map; count is a primitive int, so neither value can be
                // null.
                list.add(Map.of("year", i, "num", count));
            }
            return Result.success().addData(list);
        } catch (Exception e) {
            log.error(e);
            return Result.error();
        }

    }

    /**
     * Returns three {type, num} activity counts. The school count covers every activity_school row
     * with no date or role filter. The department count covers every type-1 activity_tissue row
     * with no date window. The club count reuses the today-only window query behind sthd_num in
     * getNumData.
     */
    @At
    public Object getHdTypeNum() {
        try {
            Sql sql1 = Sqls.create("SELECT count(1) from activity_school");
            Sql sql2 = Sqls.create("SELECT count(1) from activity_tissue hd left join sys_union fgh on hd.unionid = fgh.id WHERE hd.type=1 $fgh");
            Sql sql3 = Sqls.create("SELECT\n" +
                    "\tCOUNT( 1 )\n" +
                    "FROM\n" +
                    "\tactivity_tissue hd\n" +
                    "\tLEFT JOIN `user` us ON hd.unionId = us.unionid\n" +
                    "\tLEFT JOIN sys_club cl ON cl.fzr = us.id\n" +
                    "WHERE\n" +
                    "\tdate(\n" +
                    "\tnow()) >= hd.startTime\n" +
                    "\tAND date(\n" +
                    "\tnow()) < hd.endTime\n" +
                    "\tAND hd.type =2 $fgh\n");
            if (!ShiroUtil.hasAnyRoles("sysadmin", "A06") && ShiroUtil.hasRole("H04")) {
                String fghs = vi.getMangeUnionStr();
                sql2.setVar("fgh", "AND fgh.id in " + fghs);
                sql3.setVar("fgh", "AND us.unionId in " + fghs);
            }
            ArrayList<Object> list = new ArrayList();
            list.add(new HashMap<String, Object>() {{
                put("type", "校工会活动");
                put("num", baseService.count(sql1));
            }});
            list.add(new HashMap<String, Object>() {{
                put("type", "部门工会活动");
                put("num", baseService.count(sql2));
            }});
            list.add(new HashMap<String, Object>() {{
                put("type", "社团活动");
                put("num", baseService.count(sql3));
            }});
            return Result.success().addData(list);
        } catch (Exception e) {
            log.error(e);
            return Result.error();
        }
    }

    /**
     * Returns three {year, type, num} funding entries per year, ordered by year and then by
     * school, department and club type; the default range gives 30 entries.
     */
    @At
    public Object getYearHdJF(Integer startYear, Integer endYear) {
        try {
            // School funding is summed by YEAR(startTime) with no role filter. Each of these
            // aggregates has no GROUP BY, so it always yields exactly one row, IFNULL turns an
            // empty sum into 0, and get(0) relies on that row.
            Sql sql1 = Sqls.create("SELECT IFNULL( sum( funding ), 0 ) jf FROM activity_school hd WHERE YEAR(hd.startTime) = @year");
            // $fgh comes before "and jy.`year`", so the substituted text must start with AND to
            // keep the WHERE valid; the role filter below does.
            Sql sql2 = Sqls.create("SELECT IFNULL(sum(usedQuota),0) jf from jf_yjgh jy left join sys_union fgh on jy.unionId = fgh.id WHERE 1=1 $fgh and jy.`year` = @year");
            // Club funding reaches a union through club, leader user, unit and union in turn; a
            // broken link in that chain leaves fgh.id NULL, which the IN filter then excludes.
            Sql sql3 = Sqls.create("SELECT IFNULL(sum(used_quota),0) jf from jf_club hd left join sys_club st on st.id = hd.club_id left join sys_user u on u.id = st.fzr left join sys_unit un on u.unitid = un.id left join sys_union fgh on fgh.id = un.unionid WHERE 1=1 $fgh and hd.`year` = @year");
            if (!ShiroUtil.hasAnyRoles("sysadmin", "A06") && ShiroUtil.hasRole("H04")) {
                String fghs = vi.getMangeUnionStr();
                sql2.setVar("fgh", "AND fgh.id in " + fghs);
                sql3.setVar("fgh", "AND fgh.id in " + fghs);
            }
            ArrayList<Object> list = new ArrayList();
            if (startYear == null || endYear == null) {
                int nowYear = Calendar.getInstance().get(Calendar.YEAR);
                startYear = nowYear - 9;
                endYear = nowYear;
            }
            for (int i = startYear; i <= endYear; i++) {
                // A copy of i is needed because the anonymous HashMap initializer can only capture
                // an effectively final local.
                int year = i;
                list.add(new HashMap<String, Object>() {{
                    put("year", year);
                    put("type", "校工会活动");
                    put("num", sysUserService.list(sql1.setParam("year", year)).get(0).getDouble("jf"));
                }});

                list.add(new HashMap<String, Object>() {{
                    put("year", year);
                    put("type", "部门工会活动");
                    put("num", sysUserService.list(sql2.setParam("year", year)).get(0).getDouble("jf"));
                }});
                list.add(new HashMap<String, Object>() {{
                    put("year", year);
                    put("type", "社团活动");
                    put("num", sysUserService.list(sql3.setParam("year", year)).get(0).getDouble("jf"));
                }});
            }
            return Result.success().addData(list);
        } catch (Exception e) {
            log.error(e);
            return Result.error();
        }

    }

    /**
     * Returns one {year, type, num} entry per year holding the summed condolence money. The union
     * filter goes through the managing `user` row, and a year with no result row is reported as 0.
     */
    @At
    public Object getZgwwMoneyByYear(Integer startYear, Integer endYear) {
        try {
            ArrayList<Object> result = new ArrayList<>();
            // The SELECT mixes YEAR(...) with an aggregate and has no GROUP BY, so at most one row
            // comes back per year.
            Sql sql = Sqls.create("SELECT YEAR\n" +
                    "\t( con.apply_time ) `year`,\n" +
                    "\tIFNULL( sum( con.money ), 0 ) money\n" +
                    "FROM\n" +
                    "\tcondolence con\n" +
                    "\tLEFT JOIN `user` us ON us.id=con.manager\n" +
                    "\twhere YEAR (con.apply_time ) = @year $fgh\n");
            if (!ShiroUtil.hasAnyRoles("sysadmin", "A06") && ShiroUtil.hasRole("H04")) {
                String fghs = vi.getMangeUnionStr();
                sql.setVar("fgh", "AND us.unionid in " + fghs);
            }
            if (startYear == null || endYear == null) {
                int nowYear = Calendar.getInstance().get(Calendar.YEAR);
                startYear = nowYear - 9;
                endYear = nowYear;
            }
            for (int i = startYear; i <= endYear; i++) {
                int y = i;
                result.add(new HashMap<String, Object>() {{
                    // The query runs inside the initializer each time an entry is built.
                    List<Record> list = sysUserService.list(sql.setParam("year", y));
                    put("year", y);
                    put("type", "职工慰问");
                    put("num", list.size() > 0 ? list.get(0).getDouble("money") : 0);
                }});
            }
            return Result.success().addData(result);
        } catch (Exception e) {
            return Result.error();
        }

    }


    /**
     * Lists each union's used and unused budget for one year, by default the current year, as
     * {unionname, money, type} rows; this action applies no role filter.
     */
    @At
    public Object getGhys(Integer year) {
        try {
            // The year test sits in the LEFT JOIN's ON clause rather than in WHERE, so unions
            // without a budget row for that year still appear, and IFNULL gives them 0.
            Sql sql1 = Sqls.create("SELECT\n" +
                    "\tfgh.unionname,\n" +
                    "\tIFNULL( sum( ys.usedQuota ), 0 ) money,\n" +
                    "\t'已使用' type \n" +
                    "FROM\n" +
                    "\tsys_union fgh\n" +
                    "\tLEFT JOIN jf_yjgh ys ON fgh.id = ys.unionId \n" +
                    "\tAND ys.`year` = @year \n" +
                    "GROUP BY\n" +
                    "\tfgh.id \n" +
                    "ORDER BY\n" +
                    "\tfgh.unionname").setParam("year", year == null ? Calendar.getInstance().get(Calendar.YEAR) : year);
            // Unused is total minus used, e.g. totals of 100 and used 30 give 70. When a union has
            // no rows both sums are NULL, the difference is NULL, and IFNULL makes it 0.
            Sql sql2 = Sqls.create("SELECT\n" +
                    "\tfgh.unionname,\n" +
                    "\tIFNULL( sum(totalQuota) - sum( ys.usedQuota ), 0 ) money,\n" +
                    "\t'未使用' type \n" +
                    "FROM\n" +
                    "\tsys_union fgh\n" +
                    "\tLEFT JOIN jf_yjgh ys ON fgh.id = ys.unionId \n" +
                    "\tAND ys.`year` = @year \n" +
                    "GROUP BY\n" +
                    "\tfgh.id \n" +
                    "ORDER BY\n" +
                    "\tfgh.unionname").setParam("year", year == null ? Calendar.getInstance().get(Calendar.YEAR) : year);
            // The result holds every union's used row in name order, followed by every union's
            // unused row in name order, each row tagged by its type column.
            List list = baseService.list(sql1);
            list.addAll(baseService.list(sql2));
            return Result.success().addData(list);
        } catch (Exception e) {
            return Result.error();
        }
    }

    /**
     * Lists each club's used and unused quota for one year as {name, money, type} rows, with the
     * same used-then-unused order as getGhys.
     */
    @At
    public Object getStys(Integer year) {
        try {
            // The year condition is in the ON clause so clubs without quota rows remain, while the
            // union filter is in WHERE, so narrowing drops clubs whose leader chain does not reach
            // one of the listed unions.
            Sql sql1 = Sqls.create("SELECT\n" +
                    "\tclub.`name`,\n" +
                    "\tIFNULL( sum( ys.used_quota ), 0 ) money,\n" +
                    "\t'已使用' type \n" +
                    "FROM\n" +
                    "\tsys_club club\n" +
                    "\tLEFT JOIN jf_club ys ON club.id = ys.club_id \n" +
                    "\tAND ys.`year` = @year \n" +
                    "\tleft join sys_user u on club.fzr = u.id\n" +
                    "\tleft join sys_unit un on u.unitid = un.id\n" +
                    "\tleft join sys_union fgh on un.unionid = fgh.id WHERE 1 = 1 $fgh\n" +
                    "GROUP BY\n" +
                    "\tclub.id \n" +
                    "ORDER BY\n" +
                    "\tclub.`name`").setParam("year", year == null ? Calendar.getInstance().get(Calendar.YEAR) : year);
            // Same shape as sql1, with the remaining quota computed as total_quota minus
            // used_quota per club.
            Sql sql2 = Sqls.create("SELECT\n" +
                    "\tclub.`name`,\n" +
                    "\tIFNULL( sum( ys.total_quota ) - sum( ys.used_quota ), 0 ) money,\n" +
                    "\t'未使用' type \n" +
                    "FROM\n" +
                    "\tsys_club club\n" +
                    "\tLEFT JOIN jf_club ys ON club.id = ys.club_id \n" +
                    "\tAND ys.`year` = @year \n" +
                    "\tleft join sys_user u on club.fzr = u.id\n" +
                    "\tleft join sys_unit un on u.unitid = un.id\n" +
                    "\tleft join sys_union fgh on un.unionid = fgh.id WHERE 1 = 1 $fgh\n" +
                    "GROUP BY\n" +
                    "\tclub.id \n" +
                    "ORDER BY\n" +
                    "\tclub.`name`").setParam("year", year == null ? Calendar.getInstance().get(Calendar.YEAR) : year);
            if (!ShiroUtil.hasAnyRoles("sysadmin", "A06") && ShiroUtil.hasRole("H04")) {
                String fghs = vi.getMangeUnionStr();
                sql1.setVar("fgh", "AND fgh.id in " + fghs);
                sql2.setVar("fgh", "AND fgh.id in " + fghs);
            }
            List list = baseService.list(sql1);
            list.addAll(baseService.list(sql2));
            return Result.success().addData(list);
        } catch (Exception e) {
            return Result.error();
        }
    }

    /**
     * Returns one {value, year} entry per year counting condolence records whose state_id equals
     * 2040, scoped through the managing user's union.
     */
    @At
    public Object getZgwwNumByYear(Integer startYear, Integer endYear) {
        try {
            ArrayList<Object> result = new ArrayList<>();
            // WHERE pins a single year and GROUP BY groups by that year, so the query yields zero
            // or one row; zero rows are reported as 0.
            Sql sql = Sqls.create("SELECT\n" +
                    "\t'职工慰问' type,\n" +
                    "\tcount( 1 ) VALUE,\n" +
                    "\tYEAR ( con.apply_time ) `year`\n" +
                    "FROM\n" +
                    "\tcondolence con\n" +
                    "\tLEFT JOIN `user` us ON us.id=con.manager\n" +
                    "WHERE\n" +
                    "\tYEAR ( con.apply_time ) = @year AND con.state_id=2040 $fgh\n" +
                    "GROUP BY\n" +
                    "\tYEAR (con.apply_time )\n");
            if (!ShiroUtil.hasAnyRoles("sysadmin", "A06") && ShiroUtil.hasRole("H04")) {
                String fghs = vi.getMangeUnionStr();
                sql.setVar("fgh", "AND us.unionid in " + fghs);
            }
            if (startYear == null || endYear == null) {
                int nowYear = Calendar.getInstance().get(Calendar.YEAR);
                startYear = nowYear - 9;
                endYear = nowYear;
            }
            for (int i = startYear; i <= endYear; i++) {
                int y = i;
                // The query runs before the initializer here, so the initializer only reads the
                // already-fetched, effectively final list.
                List<Record> list = sysUserService.list(sql.setParam("year", i));
                result.add(new HashMap<String, Object>() {{
                    put("value", list.size() > 0 ? list.get(0).getInt("value") : 0);
                    put("year", y);
                }});
            }
            return Result.success().addData(result);
        } catch (Exception e) {
            return Result.error();
        }
    }

    /**
     * Same shape as getZgwwNumByYear for zgfw_knbf rows whose zt equals 500, with the applicant
     * sqr joined to `user` for the union filter.
     */
    @At
    public Object getKnbfNumByYear(Integer startYear, Integer endYear) {
        try {
            ArrayList<Object> result = new ArrayList<>();
            // The alias VALUE is split across lines, but SQL ignores the whitespace, so the
            // counted column is still read as "value".
            Sql sql = Sqls.create("SELECT\n" +
                    "\t'困难帮扶' type,\n" +
                    "\tcount( 1 )\n" +
                    "VALUE\n" +
                    "\t,\n" +
                    "\tYEAR ( bf.sqsj ) `year`\n" +
                    "FROM\n" +
                    "\tzgfw_knbf bf\n" +
                    "LEFT JOIN `user` us ON us.id=bf.sqr\n" +
                    "WHERE\n" +
                    "\tYEAR ( bf.sqsj ) = @year\n" +
                    "\tAND bf.zt = 500 $fgh\n" +
                    "GROUP BY\n" +
                    "\tYEAR (bf.sqsj)\n");
            if (!ShiroUtil.hasAnyRoles("sysadmin", "A06") && ShiroUtil.hasRole("H04")) {
                String fghs = vi.getMangeUnionStr();
                sql.setVar("fgh", "AND us.unionid in " + fghs);
            }
            if (startYear == null || endYear == null) {
                int nowYear = Calendar.getInstance().get(Calendar.YEAR);
                startYear = nowYear - 9;
                endYear = nowYear;
            }
            for (int i = startYear; i <= endYear; i++) {
                int y = i;
                List<Record> list = sysUserService.list(sql.setParam("year", i));
                result.add(new HashMap<String, Object>() {{
                    put("value", list.size() > 0 ? list.get(0).getInt("value") : 0);
                    put("year", y);
                }});
            }
            return Result.success().addData(result);
        } catch (Exception e) {
            return Result.error();
        }
    }

    /**
     * Returns one {year, type, num} entry per year summing sq_bzje over zgfw_knbfsq rows whose
     * sq_sqzt equals 5.
     */
    @At
    public Object getKnbfMoneyByYear(Integer startYear, Integer endYear) {
        try {
            ArrayList<Object> result = new ArrayList<>();
            // Scoping here goes through hy_unioninfomgr, so the IN list is compared with
            // unioninfomgr_id rather than sys_union.id as in the other actions.
            Sql sql1 = Sqls.create("SELECT YEAR ( bf.sq_sqsj ) `year`, IFNULL(sum(bf.sq_bzje) ,0) money FROM zgfw_knbfsq bf \n" +
                    "left join sys_user u on bf.sq_sqr = u.id left join sys_unit un on u.unitid = un.id left join hy_unioninfomgr fgh on un.unioninfomgr_id = fgh.unioninfomgr_id\n" +
                    "WHERE YEAR ( bf.sq_sqsj ) = @year and bf.sq_sqzt = 5 $fgh");
            if (!ShiroUtil.hasAnyRoles("sysadmin", "A06") && ShiroUtil.hasRole("H04")) {
                String fghs = vi.getMangeUnionStr();
                sql1.setVar("fgh", "AND fgh.unioninfomgr_id in " + fghs);
            }
            if (startYear == null || endYear == null) {
                int nowYear = Calendar.getInstance().get(Calendar.YEAR);
                startYear = nowYear - 9;
                endYear = nowYear;
            }
            for (int i = startYear; i <= endYear; i++) {
                int y = i;
                result.add(new HashMap<String, Object>() {{
                    List<Record> list = sysUserService.list(sql1.setParam("year", y));
                    put("year", y);
                    put("type", "困难帮扶");
                    put("num", list.size() > 0 ? list.get(0).getDouble("money") : 0);
                }});
            }
            return Result.success().addData(result);
        } catch (Exception e) {
            return Result.error();
        }
    }

    /**
     * Returns three {year, type, num} registration counts per year, one for each dj_djlx value 1,
     * 2 and 3, each with its own fixed type label; the default range gives 30 entries.
     */
    @At
    public Object getRxbmCountByYear(Integer startYear, Integer endYear) {
        try {
            ArrayList<Object> result = new ArrayList<>();
            // The three queries differ only in the dj_djlx value. count without GROUP BY always
            // returns one row, so the size checks below always find it.
            Sql sql1 = Sqls.create("SELECT count( 1 ) c FROM fw_rxdj rx LEFT JOIN sys_user u ON rx.dj_jzgid = u.id LEFT JOIN sys_unit un ON u.unitid = un.id LEFT JOIN sys_union fgh ON un.unionid = fgh.id WHERE rx.dj_year = @year AND rx.dj_djlx = 1 $fgh ");
            Sql sql2 = Sqls.create("SELECT count( 1 ) c FROM fw_rxdj rx LEFT JOIN sys_user u ON rx.dj_jzgid = u.id LEFT JOIN sys_unit un ON u.unitid = un.id LEFT JOIN sys_union fgh ON un.unionid = fgh.id WHERE rx.dj_year = @year AND rx.dj_djlx = 2 $fgh ");
            Sql sql3 = Sqls.create("SELECT count( 1 ) c FROM fw_rxdj rx LEFT JOIN sys_user u ON rx.dj_jzgid = u.id LEFT JOIN sys_unit un ON u.unitid = un.id LEFT JOIN sys_union fgh ON un.unionid = fgh.id WHERE rx.dj_year = @year AND rx.dj_djlx = 3 $fgh ");

            if (!ShiroUtil.hasAnyRoles("sysadmin", "A06") && ShiroUtil.hasRole("H04")) {
                String fghs = vi.getMangeUnionStr();
                sql1.setVar("fgh", "AND fgh.id in " + fghs);
                sql2.setVar("fgh", "AND fgh.id in " + fghs);
                sql3.setVar("fgh", "AND fgh.id in " + fghs);
            }
            if (startYear == null || endYear == null) {
                int nowYear = Calendar.getInstance().get(Calendar.YEAR);
                startYear = nowYear - 9;
                endYear = nowYear;
            }
            for (int i = startYear; i <= endYear; i++) {
                int y = i;
                result.add(new HashMap<String, Object>() {{
                    List<Record> list = sysUserService.list(sql1.setParam("year", y));
                    put("year", y);
                    put("type", "幼儿园");
                    put("num", list.size() > 0 ? list.get(0).getInt("c") : 0);
                }});
                result.add(new HashMap<String, Object>() {{
                    List<Record> list = sysUserService.list(sql2.setParam("year", y));
                    put("year", y);
                    put("type", "小学");
                    put("num", list.size() > 0 ? list.get(0).getInt("c") : 0);
                }});
                result.add(new HashMap<String, Object>() {{
                    List<Record> list = sysUserService.list(sql3.setParam("year", y));
                    put("year", y);
                    put("type", "初中");
                    put("num", list.size() > 0 ? list.get(0).getInt("c") : 0);
                }});
            }
            return Result.success().addData(result);
        } catch (Exception e) {
            return Result.error();
        }
    }

    /**
     * Counts dj_djlx = 1 registrations for one year, by default the current year, grouped by
     * dj_sqxx. Each {num, type} row carries the dj_sqxx value as its type, rows are sorted by it,
     * and the list is empty when nothing matches.
     */
    @At
    public Object getRxnumYey(Integer year) {
        try {
            Sql sql1 = Sqls.create("SELECT\n" +
                    "\tcount( 1 ) num,\n" +
                    "\trx.dj_sqxx type \n" +
                    "FROM\n" +
                    "\tfw_rxdj rx\n" +
                    "\tLEFT JOIN sys_user u ON rx.dj_jzgid = u.id\n" +
                    "\tLEFT JOIN sys_unit un ON u.unitid = un.id\n" +
                    "\tLEFT JOIN sys_union fgh ON un.unionid = fgh.id \n" +
                    "WHERE\n" +
                    "\trx.dj_djlx = 1 \n" +
                    "\tAND rx.dj_year = @year \n" +
                    "\t$fgh group by rx.dj_sqxx order by rx.dj_sqxx");
            sql1.setParam("year", year == null ? Calendar.getInstance().get(Calendar.YEAR) : year);
            if (!ShiroUtil.hasAnyRoles("sysadmin", "A06") && ShiroUtil.hasRole("H04")) {
                String fghs = vi.getMangeUnionStr();
                sql1.setVar("fgh", "AND fgh.id in " + fghs);
            }
            return Result.success().addData(baseService.list(sql1));
        } catch (Exception e) {
            log.error(e);
            return Result.error();
        }
    }

    /**
     * Same as getRxnumYey except that it counts dj_djlx = 2 registrations.
     */
    @At
    public Object getRxnumXx(Integer year) {
        try {
            Sql sql1 = Sqls.create("SELECT\n" +
                    "\tcount( 1 ) num,\n" +
                    "\trx.dj_sqxx type \n" +
                    "FROM\n" +
                    "\tfw_rxdj rx\n" +
                    "\tLEFT JOIN sys_user u ON rx.dj_jzgid = u.id\n" +
                    "\tLEFT JOIN sys_unit un ON u.unitid = un.id\n" +
                    "\tLEFT JOIN sys_union fgh ON un.unionid = fgh.id \n" +
                    "WHERE\n" +
                    "\trx.dj_djlx = 2 \n" +
                    "\tAND rx.dj_year = @year \n" +
                    "\t$fgh group by rx.dj_sqxx order by rx.dj_sqxx");
            sql1.setParam("year", year == null ? Calendar.getInstance().get(Calendar.YEAR) : year);
            if (!ShiroUtil.hasAnyRoles("sysadmin", "A06") && ShiroUtil.hasRole("H04")) {
                String fghs = vi.getMangeUnionStr();
                sql1.setVar("fgh", "AND fgh.id in " + fghs);
            }
            return Result.success().addData(baseService.list(sql1));
        } catch (Exception e) {
            log.error(e);
            return Result.error();
        }
    }

    /**
     * Same as getRxnumYey except that it counts dj_djlx = 3 registrations.
     */
    @At
    public Object getRxnumCz(Integer year) {
        try {
            Sql sql1 = Sqls.create("SELECT\n" +
                    "\tcount( 1 ) num,\n" +
                    "\trx.dj_sqxx type \n" +
                    "FROM\n" +
                    "\tfw_rxdj rx\n" +
                    "\tLEFT JOIN sys_user u ON rx.dj_jzgid = u.id\n" +
                    "\tLEFT JOIN sys_unit un ON u.unitid = un.id\n" +
                    "\tLEFT JOIN sys_union fgh ON un.unionid = fgh.id \n" +
                    "WHERE\n" +
                    "\trx.dj_djlx = 3 \n" +
                    "\tAND rx.dj_year = @year \n" +
                    "\t $fgh group by rx.dj_sqxx order by rx.dj_sqxx");
            sql1.setParam("year", year == null ? Calendar.getInstance().get(Calendar.YEAR) : year);
            if (!ShiroUtil.hasAnyRoles("sysadmin", "A06") && ShiroUtil.hasRole("H04")) {
                String fghs = vi.getMangeUnionStr();
                sql1.setVar("fgh", "AND fgh.id in " + fghs);
            }
            return Result.success().addData(baseService.list(sql1));
        } catch (Exception e) {
            log.error(e);
            return Result.error();
        }
    }
}
