/*
 * Manages children's artwork submissions in hd_ca_sbxx for activities with hdtype 2. It renders
 * the page, supplies the activity, category and work-category choice lists, lists submissions page
 * by page with filters, shows and deletes a submission's attached sys_file rows, and exports one
 * activity to Excel. Listing and export use the same joins to submitter, unit, union, activity and
 * categories. They also use the same rule: users without role A06 or sysadmin see only their own
 * union's submissions. The download uses the same header method as the award controller.
 */
package io.v.nutz.hd.controller.ca;

import cn.wizzer.framework.base.Result;

import io.v.nutz.base.page.Pagination;
import io.v.nutz.base.service.BaseService;
import io.v.nutz.base.utils.ExcelUtil;
import io.v.nutz.hd.services.HdCasbxxFjService;
import io.v.nutz.hd.services.HdWmsbxxService;
import io.v.nutz.sys.models.Sys_file;
import io.v.nutz.util.ShiroUtil;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@At("/platform/hd/childhd/zpxx")
@Ok("json:full")
public class HdChildZpxxController {

	@Inject
	private HdWmsbxxService hdWmsbxxService;
	@Inject
	private BaseService baseService;
	/**
	 * Used to delete the Sys_file attachment rows that belong to a deleted submission.
	 */
	@Inject
	private Dao dao;

	@Inject
	private HdCasbxxFjService hdCasbxxFjService;

	@At("")
	@Ok("beetl:/platform/hd/ca/zpxx.html")
	@RequiresPermissions("hd.child.zpxx")
	public void index() {

	}

	/**
	 * First deletes the submission row, then its sys_file rows whose reid equals the submission
	 * id. The two deletions run one after the other, so if the second fails the first stays done
	 * and the error message is returned.
	 */
	@At
	public Object dodelete(String id) {
		try {
			baseService.clear("hd_ca_sbxx", Cnd.where("id", "=", id));

			 dao.clear(Sys_file.class, Cnd.where("reid", "=", id));

			return Result.success().addMsg("删除成功!");
		} catch (Exception e) {
			return Result.error().addMsg("删除失败!");
		}
	}



	@At
	public Object initHdxxlist() {
		try {
			// Activities come ordered by creation time. The computed year column is the grouping
			// key below.
			List<Record> list = baseService.list(Sqls.create("select *,year(hdcjsj) year from hd_wm_xx where hdtype=2 order by hdcjsj"));
			List<Map<String, Object>> result = new ArrayList<>();
			// 根据年份分组
			Map<Integer, List<Record>> listMap = list.stream().collect(Collectors.groupingBy(v -> v.getInt("year")));
			// 遍历Map
			listMap.forEach((k, v) -> {
				List<Map<String, Object>> children = new ArrayList<>();
				// Each activity becomes a {value: hdid, label: hdname} node under its year. Map.of
				// rejects null values, so a null hdid or hdname throws and the call returns
				// Result.error(). groupingBy does not keep the years in order, though each year's
				// children keep the SQL order.
				v.forEach(x -> children.add(Map.of("value", x.getString("hdid"), "label", x.getString("hdname"))));
				Map<String, Object> parent = Map.of("value", k, "label", k, "children", children);
				result.add(parent);
			});
			return Result.success().addData(result);
		} catch (Exception e) {
			return Result.error();
		}
	}

	/**
	 * Returns the hd_wm_lb rows whose lhdid equals id, for the category choice list of one
	 * activity.
	 */
	@At
	public Object gethdlblist(String id) {
		try {
			List list = baseService.list(Sqls.create("select * from hd_wm_lb where lhdid = @id").setParam("id", id));
			return Result.success().addData(list);
		} catch (Exception e) {
			return Result.error();
		}
	}

	/**
	 * Returns the hd_wm_zplb rows whose zlid equals id, for the work-category choice list.
	 */
	@At
	public Object gethdzplblist(String id) {
		try {
			List list = baseService.list(Sqls.create("select * from hd_wm_zplb where zlid = @id").setParam("id", id));
			return Result.success().addData(list);
		} catch (Exception e) {
			return Result.error();
		}
	}


	/**
	 * Returns one page of submissions with submitter, activity, category and organisation names.
	 * Each blank filter is skipped, so with no filters every hdtype 2 submission the user may see
	 * is listed. Exceptions are printed and return Result.error().
	 */
	@At
	public Object pageData(String union, String unit, Integer pageNumber, Integer pageSize, String searchName, String searchKeyword, String hdid, String hdlb, String zplb, String year) {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT\n" +
					"	xx.*,\n" +
					"	sbr.username AS sbrname,\n" +
					"	sbr.loginname,\n" +
					"	hd.hdname,\n" +
					"	hd.hdkssj,\n" +
					"	hd.hdjssj,\n" +
					"	zplb.zname as zplbname,\n" +
					"	lb.lname as hdlbname,\n" +
					"	dw.name as dwname,\n" +
					"	gh.unionname as ghname\n" +
					"FROM\n" +
					"	hd_ca_sbxx xx\n" +
					"	LEFT JOIN sys_user sbr ON sbr.id = xx.sbr\n" +
					"	left join sys_unit dw on dw.id = sbr.unitid\n" +
					"	LEFT JOIN sys_union gh ON gh.id = dw.unionid\n" +
					"	left join hd_wm_xx hd on hd.hdid = xx.hdid\n" +
					"	left join hd_wm_zplb zplb on zplb.zid = xx.zplb\n" +
					"	left join hd_wm_lb lb on lb.lid = xx.hdlb where 1=1");

			// Activities with any other hdtype never appear, even when hdid names one.
			sb.append("	and xx.hdid in (select hdid from hd_wm_xx where hdtype =2)");

			if (!ShiroUtil.hasRole("A06") && !ShiroUtil.hasRole("sysadmin")) {
				sb.append("	and gh.id in (select gh.id from sys_user u \n" +
						"left join sys_unit n on n.id = u.unitid\n" +
						"left join sys_union gh ON gh.id = n.unionid\n" +
						"where u.id = @cuserid)");
			}
			if (Strings.isNotBlank(union)) {
				sb.append(" AND dw.unionid = @union");
			}

			if (Strings.isNotBlank(unit)) {
				sb.append(" AND dw.id = @unit");
			}


			if (Strings.isNotBlank(hdid)) {
				sb.append("	and xx.hdid = @hdid");
			}
			if (Strings.isNotBlank(hdlb)) {
				sb.append("	and xx.hdlb = @hdlb");
			}
			if (Strings.isNotBlank(zplb)) {
				sb.append("	and xx.zplb = @zplb");
			}
			// the column name is put into the SQL text, so only plain identifiers are accepted
			if (Strings.isNotBlank(searchName) && Strings.isNotBlank(searchKeyword)
					&& searchName.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
				sb.append("	and	" + searchName + "	like @searchKeyword");
			}
			if (Strings.isNotBlank(year)) {
				// year is compared with the year part of the submission time sbsj, so "2023"
				// matches any sbsj in 2023.
				sb.append("	and YEAR(xx.sbsj) = @year\n");
			}
			sb.append("	ORDER BY sbr.username,gh.unionname,dw.name");


			Sql sql = Sqls.create(sb.toString());
			sql.setParam("union", union);
			sql.setParam("unit", unit);
			sql.setParam("cuserid", ShiroUtil.getPrincipalProperty("id"));
			sql.setParam("hdid", hdid);
			sql.setParam("hdlb", hdlb);
			sql.setParam("zplb", zplb);
			sql.setParam("year", year);

			// The keyword is wrapped in % so that LIKE matches any substring of the chosen column.
			sql.setParam("searchKeyword", "%" + searchKeyword + "%");

			Pagination pagination = baseService.listPage(pageNumber, pageSize, sql);
			return Result.success().addData(pagination);
		} catch (Exception e) {
			e.printStackTrace();
			return Result.error();
		}
	}

	/**
	 * Returns the sys_file rows whose reid is the submission id, which are the same rows dodelete
	 * clears. Exceptions are not caught here.
	 */
	@At
	public Object findOneById(String id) {
		List<Record> fjList = baseService.dao().query("sys_file", Cnd.where("reid", "=", id));
		return Result.success().addData(fjList);
	}



	/**
	 * Exports every submission of activity hdid that the user may see as a twelve-column sheet.
	 * hdname supplies both the sheet title and the file name.
	 */
	@At("/exportExcel")
	@Ok("void")
	public void exportExcel(HttpServletResponse response, String hdid, String hdname) {

		StringBuffer sb = new StringBuffer();
		sb.append("SELECT\n" +
				"	xx.*,\n" +
				"	sbr.username AS sbrname,\n" +
				"	sbr.loginname,\n" +
				"	sbr.mobile as sbrmobile,\n" +
				"	hd.hdname,\n" +
				"	zplb.zname as zplbname,\n" +
				"	lb.lname as hdlbname,\n" +
				"	dw.name as dwname,\n" +
				"	gh.unionname as ghname\n" +
				"FROM\n" +
				"	hd_ca_sbxx xx\n" +
				"	LEFT JOIN sys_user sbr ON sbr.id = xx.sbr\n" +
				"	left join sys_unit dw on dw.id = sbr.unitid\n" +
				"	LEFT JOIN sys_union gh ON gh.id = dw.unionid\n" +
				"	left join hd_wm_xx hd on hd.hdid = xx.hdid\n" +
				"	left join hd_wm_zplb zplb on zplb.zid = xx.zplb\n" +
				"	left join hd_wm_lb lb on lb.lid = xx.hdlb where 1=1");
		sb.append("	and xx.hdid = @hdid");
		if (!ShiroUtil.hasRole("A06") && !ShiroUtil.hasRole("sysadmin")) {
			sb.append("	AND gh.id IN (\n" +
					"	SELECT\n" +
					"		gh.id \n" +
					"	FROM\n" +
					"		sys_user u\n" +
					"		LEFT JOIN sys_unit n ON n.id = u.unitid\n" +
					"	LEFT JOIN sys_union gh ON gh.id = n.unionid where u.id = @cuserid)");
		}
		sb.append("	ORDER BY sbr.username,gh.unionname,dw.name");
		Sql sql = Sqls.create(sb.toString());
		sql.setParam("hdid", hdid);
		sql.setParam("cuserid", ShiroUtil.getPrincipalProperty("id"));
		List<Record> zpList = baseService.list(sql);
		HSSFWorkbook wb = null;
		// The download is named hdname plus ".xls".
		String fileName = hdname;
		String[] title = {"作品主题", "子女姓名", "教职工姓名", "工资号", "手机号", "活动主题", "活动类别","作品类别", "年龄", "关系", "单位", "部门工会"};

		// Each row follows the title order. Age and relation come straight from the submission's
		// znnl and zngx columns.
		String[][] content = new String[zpList.size()][title.length];
		for (int i = 0; i < zpList.size(); i++) {
			Record r = zpList.get(i);

			content[i][0] = r.getString("zpzt");
			content[i][1] = r.getString("znxm");
			content[i][2] = r.getString("sbrname");
			content[i][3] = r.getString("loginname");
			content[i][4] = r.getString("sbrmobile");
			content[i][5] = r.getString("hdname");
			content[i][6] = r.getString("hdlbname");
			content[i][7] = r.getString("zplbname");
			content[i][8] = r.getString("znnl");
			content[i][9] = r.getString("zngx");
			content[i][10] = r.getString("dwname");
			content[i][11] = r.getString("ghname");


		}
		wb = ExcelUtil.getHSSFWorkbook(fileName, title, content, null);
		try {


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
	 * Builds the same download headers as the award controller: the name bytes in the default
	 * charset are reinterpreted as ISO-8859-1, and caching is turned off. Errors are printed only.
	 */
	public void setResponseHeader(HttpServletResponse response, String fileName) {
		try {
			try {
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
