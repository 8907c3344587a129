/*
 * Serves the children's activity award pages: an HTML view, a paged list with one row per
 * submitter, and two Excel downloads. Each query joins submissions in hd_ca_sbxx to the submitter
 * in sys_user, the unit in sys_unit and the union in sys_union. Unless the user holds role A06 or
 * sysadmin, rows are limited to the union of the logged-in user's own unit. Both downloads build a
 * string grid, turn it into a workbook through ExcelUtil, and stream it after setResponseHeader
 * has set the download headers.
 */
package io.v.nutz.hd.controller.ca;

import cn.wizzer.framework.base.Result;
import cn.wizzer.framework.base.service.BaseService;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.base.utils.ExcelUtil;
import io.v.nutz.util.ShiroUtil;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@At("/platform/hd/childhd/hjxx")
@Ok("json:full")
public class HdChildHjxxController {


    /**
     * Runs every raw SQL statement in this controller, both paged and unpaged.
     */
    @Inject private BaseService baseService;

    @At("")
    @Ok("re")
    @RequiresPermissions("hd.child.hjxx")
    public String index() {
        // With @Ok("re") the returned string is itself the view, so this renders the Beetl
        // template.
        return "beetl:/platform/hd/ca/hjxxyl.html";
    }


    /**
     * Returns one page of submitters for activity hdid, wrapped in Result; any exception is caught
     * and returns a bare Result.error() with no message. union and unit narrow the list by
     * sys_unit columns, and searchName/searchKeyword add a LIKE condition.
     */
    @At
    public Object pageData(String union, String unit, Integer pageNumber, Integer pageSize, String hdid,  String searchName, String searchKeyword) {
        try {

            StringBuffer sb = new StringBuffer();
            // DISTINCT applies to the whole selected row, so submissions from the same submitter
            // collapse into one row. hjcount counts the submitter's distinct zplb values in this
            // activity: three submissions in categories X, X and Y give 2.
            sb.append("select DISTINCT(xx.sbr),sbr.loginname,sbr.username,dw.name as dwname,gh.unionname as ghname,\n" +
                        "(SELECT COUNT(DISTINCT(a.zplb)) FROM hd_ca_sbxx a WHERE a.sbr = xx.sbr AND a.hdid = @hdid) as hjcount\n" +
                        "from hd_ca_sbxx xx\n" +
                        "left join sys_user sbr on sbr.id = xx.sbr\n" +
                        "left join sys_unit dw on dw.id = sbr.unitid\n" +
                        "LEFT JOIN sys_union gh ON gh.id = dw.unionid\n" +
                        "where xx.hdid in (select hdid from hd_wm_xx where hdtype =2)");

            // This condition is always added, so a blank hdid matches no rows, and the activity
            // must also have hdtype 2.
            sb.append("	and xx.hdid = @hdid");

            // Holders of A06 or sysadmin see every union. Anyone else sees only the union reached
            // through their own user → unit → union chain.
            if (!ShiroUtil.hasRole("A06") && !ShiroUtil.hasRole("sysadmin")) {
                sb.append("	AND gh.id IN (\n" +
                        "	SELECT\n" +
                        "		gh.id \n" +
                        "	FROM\n" +
                        "		sys_user u\n" +
                        "		LEFT JOIN sys_unit n ON n.id = u.unitid\n" +
                        "	LEFT JOIN sys_union gh ON gh.id = n.unionid where u.id = @cuserid)");
            }
            // the column name is put into the SQL text, so only plain identifiers are accepted
            if (Strings.isNotBlank(searchName) && Strings.isNotBlank(searchKeyword)
                    && searchName.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
                sb.append("	and	" + searchName + "	like @searchKeyword");
            }
            if (Strings.isNotBlank(union)) {
                sb.append(" AND dw.unionid = @union");
            }

            if (Strings.isNotBlank(unit)) {
                sb.append(" AND dw.id = @unit");
            }
            sb.append(" ORDER BY sbr.username,dw.name,gh.unionname");

            Sql sql = Sqls.create(sb.toString());
            sql.setParam("hdid", hdid);
            sql.setParam("union", union);
            sql.setParam("unit", unit);
            // The keyword is wrapped in % so that LIKE matches any substring: "li" becomes "%li%".
            sql.setParam("searchKeyword", "%" + searchKeyword + "%");
            sql.setParam("cuserid", ShiroUtil.getPrincipalProperty("id"));
            Pagination pagination = baseService.listPage(pageNumber, pageSize, sql);
            return Result.success().addData(pagination);
        } catch (Exception e) {
            return Result.error();
        }
    }


    /**
     * When num is 1, exports one row per submitter with an award count. Any other value exports
     * per-union totals. Query failures are not caught here, while write failures after the headers
     * are only printed.
     */
    @At
    @Ok("void")
    public void exportExcel(int num,String hdid, HttpServletResponse response) {
		HSSFWorkbook wb =null;
		String fileName = "";
		if(num==1){
			StringBuffer sbsql = new StringBuffer();
			// Unlike pageData, this adds the submission's mobile column and does not check hdtype.
			sbsql.append("select DISTINCT(xx.sbr),sbr.loginname,sbr.username,dw.name as dwname,gh.unionname as ghname,xx.mobile,\n" +
					"(SELECT COUNT(DISTINCT(a.zplb)) FROM hd_ca_sbxx a WHERE a.sbr = xx.sbr AND a.hdid = @hdid) as hjcount\n" +
					"from hd_ca_sbxx xx\n" +
					"left join sys_user sbr on sbr.id = xx.sbr\n" +
					"left join sys_unit dw on dw.id = sbr.unitid\n" +
					"LEFT JOIN sys_union gh ON gh.id = dw.unionid\n" +
					"where xx.hdid = @hdid ");

			if (!ShiroUtil.hasRole("A06") && !ShiroUtil.hasRole("sysadmin")) {
				sbsql.append("	AND gh.id IN (\n" +
						"	SELECT\n" +
						"		gh.id \n" +
						"	FROM\n" +
						"		sys_user u\n" +
						"		LEFT JOIN sys_unit n ON n.id = u.unitid\n" +
						"	LEFT JOIN sys_union gh ON gh.id = n.unionid where u.id = @cuserid)");
			}
			Sql sql = Sqls.create(sbsql.toString());
			sql.setParam("hdid", hdid);
			sql.setParam("cuserid", ShiroUtil.getPrincipalProperty("id"));
			List<Record> list = baseService.list(sql);

			fileName = "获奖人员名单";
			String[] title = {"姓名", "工资号", "手机号","单位","部门工会","获奖次数"};
			// Each row follows the title order. hjcount is read with getInt and then turned back
			// into text for the sheet.
			String[][] content = new String[list.size()][title.length];
			for (int i = 0; i < list.size(); i++) {
				Record r = list.get(i);

				content[i][0] = r.getString("username");
				content[i][1] = r.getString("loginname");
				content[i][2] = r.getString("mobile");
				content[i][3] = r.getString("dwname");
				content[i][4] = r.getString("ghname");
				content[i][5] = String.valueOf(r.getInt("hjcount"));

			}
			wb = ExcelUtil.getHSSFWorkbook(fileName, title, content, null);
		}else {
			// Lists every row of sys_union, with no role filter. cjrsCount is the number of
			// distinct submitters in the union for this activity. jpCount sums each submitter's
			// distinct zplb count: a union with two submitters who have 2 and 1 categories gives
			// cjrsCount 2 and jpCount 3.
			String ghtjstr = "SELECT\n" +
					"	fgh.unionname,\n" +
					"	(\n" +
					"	SELECT\n" +
					"		count( DISTINCT ( xx.sbr ) ) \n" +
					"	FROM\n" +
					"		hd_ca_sbxx xx\n" +
					"		LEFT JOIN sys_user u ON u.id = xx.sbr\n" +
					"		LEFT JOIN sys_unit n ON n.id = u.unitid\n" +
					"		LEFT JOIN sys_union ghx ON ghx.id = n.unionid \n" +
					"	WHERE\n" +
					"		ghx.id = fgh.id and xx.hdid = @hdid \n" +
					"	) AS cjrsCount,\n" +
					"	(\n" +
					"	SELECT\n" +
					"		SUM( c ) \n" +
					"	FROM\n" +
					"		(\n" +
					"		SELECT\n" +
					"			gh.`id`,\n" +
					"			( SELECT COUNT( DISTINCT ( a.zplb ) ) FROM hd_ca_sbxx a WHERE a.sbr = xx.`sbr` AND a.hdid = @hdid ) c \n" +
					"		FROM\n" +
					"			hd_ca_sbxx xx\n" +
					"			LEFT JOIN sys_user u ON u.id = xx.sbr\n" +
					"			LEFT JOIN sys_unit n ON n.id = u.unitid\n" +
					"			LEFT JOIN sys_union gh ON gh.id = n.unionid WHERE xx.hdid = @hdid \n" +
					"		GROUP BY\n" +
					"			xx.sbr \n" +
					"		) tab \n" +
					"	WHERE\n" +
					"		tab.id = fgh.`id` \n" +
					"	) jpCount \n" +
					"FROM\n" +
					"	sys_union fgh";

			Sql ghtjsql = Sqls.create(ghtjstr);
			ghtjsql.setParam("hdid", hdid);
			List<Record> ghtjList = baseService.list(ghtjsql);
			fileName = "部门工会奖品统计";
			String[] title ={"部门工会", "参加人数", "应发奖品数"};
			String[][] content = new String[ghtjList.size()][title.length];
			for (int i = 0; i < ghtjList.size(); i++) {
				Record r = ghtjList.get(i);

				content[i][0] = r.getString("unionname");
				content[i][1] = r.getString("cjrsCount");
				// A union with no submitters gets no rows from the inner table, so SUM yields
				// null, and the sheet shows 0 instead. cjrsCount is a COUNT and so is 0, never
				// null.
				content[i][2] = r.getString("jpCount")==null?"0":r.getString("jpCount");
			}
			wb = ExcelUtil.getHSSFWorkbook(fileName, title, content, null);
		}

		try {
			// The headers must be set before the output stream is written. The workbook is written
			// straight into the response.
			setResponseHeader(response, fileName + ".xls");
			OutputStream os = response.getOutputStream();
			wb.write(os);
			os.flush();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



    /**
     * Marks the response as a binary attachment named fileName. Any exception is printed and the
     * response is left as it is.
     */
    public  void setResponseHeader(HttpServletResponse response, String fileName) {
        try {
            try {
                // The bytes in the platform default charset are read back as ISO-8859-1
                // characters, one per byte, so the header carries those bytes unchanged.
                fileName = new String(fileName.getBytes(), "ISO8859-1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            response.setContentType("application/octet-stream;charset=ISO8859-1");
            response.setHeader("Content-Disposition", "attachment;filename=" + fileName);
            response.addHeader("Pargam", "no-cache");
            response.addHeader("Cache-Control", "no-cache");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
