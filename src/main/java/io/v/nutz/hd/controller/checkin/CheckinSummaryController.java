/*
 * Reports how often each user checked in, either as a paged JSON list or as an xls download. Both
 * data and doExport build the same grouped query over hd_checkin_content joined to users, with the
 * same optional filters. data pages the result through listPage. doExport fetches all rows as maps
 * and writes them through easypoi. Both rank users by their count, highest first.
 */
package io.v.nutz.hd.controller.checkin;

import cn.afterturn.easypoi.excel.ExcelExportUtil;
import cn.afterturn.easypoi.excel.entity.ExportParams;
import cn.afterturn.easypoi.excel.entity.params.ExcelExportEntity;
import cn.hutool.core.util.StrUtil;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.hd.services.CheckinService;
import io.v.nutz.util.ViTool;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@At("/platform/hd/checkinManage/summary")
@RequiresAuthentication
public class CheckinSummaryController {
    @Inject
    private CheckinService checkinService;

    @At("")
    @Ok("beetl:/platform/hd/checkin/summary.html")
    public void index() {
    }

    @At
    @Ok("json")
    @ViReturn
    public Object data(String hdid, String start, String username, String end, String unitId, String unionId, int pageNumber, int pageSize) {
        // count(DISTINCT time) counts a user's distinct timestamps, so two entries with the same
        // time count once.
        Sql sql = Sqls.create("SELECT\n" +
                "\tu.username,\n" +
                "\tu.loginname,\n" +
                "\tu.sex,\n" +
                "\tu.unitname,\n" +
                "\tu.unionname,\n" +
                "\tcount(DISTINCT time) as count\n" +
                "FROM\n" +
                "\thd_checkin_content c\n" +
                "\tLEFT JOIN `user` u on c.userid = u.id\n" +
                "$condition\n");
        Cnd cnd = Cnd.NEW();
        if (StrUtil.isNotBlank(hdid))cnd.and("hdid", "=", hdid);
        // The dates are widened to times. A start of "D" becomes "D 00:00:00", inclusive, and an
        // end of "E" becomes "< E 23:59:59".
        if (StrUtil.isNotBlank(start))cnd.and("time", ">=", start + " 00:00:00");
        if (StrUtil.isNotBlank(end))cnd.and("time", "<", end + " 23:59:59");
        if (StrUtil.isNotBlank(unitId))cnd.and("u.unitid","=", unitId);
        if (StrUtil.isNotBlank(unionId))cnd.and("u.unionid","=", unionId);
        if (StrUtil.isNotBlank(username))cnd.and("u.username","like", "%" + username + "%");
        // Grouping by c.userid gives one row per user, and that row's count drives the descending
        // sort.
        cnd.groupBy("c.userid");
        cnd.desc("count");
        sql.setCondition(cnd);
        return checkinService.listPage(pageNumber, pageSize, sql);
    }

    @At
    @Ok("void")
    public void doExport(String hdid, String username, String start, String end, String unitId, String unionId, HttpServletResponse response) {
        Sql sql = Sqls.create("SELECT\n" +
                "    u.username,\n" +
                "    u.loginname,\n" +
                "    u.sex,\n" +
                "    u.unitname,\n" +
                "    u.unionname,\n" +
                "    count(DISTINCT time) as count\n" +
                "FROM\n" +
                "    hd_checkin_content c\n" +
                "    LEFT JOIN `user` u on c.userid = u.id\n" +
                "$condition\n");
        Cnd cnd = Cnd.NEW();
        if (StrUtil.isNotBlank(hdid))cnd.and("hdid", "=", hdid);
        if (StrUtil.isNotBlank(start))cnd.and("time", ">=", start + " 00:00:00");
        if (StrUtil.isNotBlank(end))cnd.and("time", "<", end + " 23:59:59");
        if (StrUtil.isNotBlank(unitId))cnd.and("u.unitid","=", unitId);
        if (StrUtil.isNotBlank(unionId))cnd.and("u.unionid","=", unionId);
        if (StrUtil.isNotBlank(username))cnd.and("u.username","like", "%" + username + "%");
        cnd.groupBy("c.userid");
        cnd.desc("count");
        sql.setCondition(cnd);
        // The rows are fetched unpaged, so the export holds every user who matches the filters.
        List<NutMap> listMap = checkinService.listMap(sql);

        List<ExcelExportEntity> entityList = new ArrayList<>();
        // Each entity maps a sheet header to a map key from the query, with a column width. The
        // keys must match the SQL aliases exactly, or the columns come out empty.
        entityList.add(new ExcelExportEntity("姓名", "username", 20));
        entityList.add(new ExcelExportEntity("工号", "loginname", 20));
        entityList.add(new ExcelExportEntity("打卡次数", "count", 20));
        entityList.add(new ExcelExportEntity("所属单位", "unitname", 60));
        entityList.add(new ExcelExportEntity("公会", "unionname", 60));
        try {
            // The response is prepared before the workbook is written into its output stream.
            ViTool.excelResponse(response, "打卡名单.xls");
            Workbook workbook = ExcelExportUtil.exportExcel(new ExportParams(), entityList, listMap);
            workbook.write(response.getOutputStream());
        } catch (Exception e1) {

        }
    }
}
