/*
 * Handles works submitted to type-2 activities: listing them, submitting a work with its files,
 * editing it, loading one for display and streaming a stored photo. pageData joins each submission
 * to its submitter, unit, union, activity, activity category and work category. It limits users
 * without the H04 or sysadmin role to their own submissions, and doEdit applies the same ownership
 * rule before changing anything. Files are stored through FileService under /hd/hdca/, keyed by
 * the submission id. findOne reads them back from sys_file by that id and splits images from other
 * files.
 */
package io.v.nutz.hd.controller.ca;

import cn.wizzer.framework.base.Result;
import cn.wizzer.framework.base.service.BaseService;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.base.utils.FileService;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.dao.CndPlus;
import io.v.nutz.hd.models.Hd_ca_sbxx;
import io.v.nutz.hd.services.HdCasbxxFjService;
import io.v.nutz.hd.services.HdCasbxxService;
import io.v.nutz.hd.services.HdWmLbService;
import io.v.nutz.hd.services.HdWmZplbService;
import io.v.nutz.hd.services.HdWmxxService;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.util.ShiroUtil;
import io.v.nutz.web.commons.base.Globals;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.Static;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.json.Json;
import org.nutz.lang.Lang;
import org.nutz.lang.Strings;
import org.nutz.mvc.annotation.AdaptBy;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;
import org.nutz.mvc.upload.TempFile;
import org.nutz.mvc.upload.UploadAdaptor;
import org.nutz.trans.Trans;

@IocBean
@At("/platform/hd/childhd/sczp")
@Ok("json:full")
@RequiresAuthentication
public class HdChildAddZpController {

	@Inject
	private HdCasbxxService hdCasbxxService;
	
	@Inject
	private HdCasbxxFjService hdCasbxxFjService;
	
	@Inject
	private HdWmLbService hdWmLbService;
	
	@Inject
	private HdWmZplbService hdWmZplbService;
	
	@Inject
	private HdWmxxService hdWmxxService;
	
	@Inject
	private BaseService baseService;
	
	@Inject
	private FileService fileService;
	
	@RequiresPermissions("hd.child.sczp")
	@At("")
	@Ok("beetl:/platform/hd/ca/zpMange.html")
	public void index() {
		
	}
	
	/**
	 * The user's union is reached through their unit. When no row matches the current user, an
	 * empty string is returned; otherwise the first row's value is returned.
	 */
	@At
	public String getGhname() {
		Sql sql = Sqls.create("SELECT\n" + 
				"\tgh.unionname AS ghname \n" + 
				"FROM\n" + 
				"\tsys_user u\n" + 
				"\tLEFT JOIN sys_unit dw ON dw.id = u.unitid\n" + 
				"\tLEFT JOIN sys_union gh ON gh.id = dw.unionid \n" + 
				"WHERE\n" + 
				"\tu.id = @userid");
		sql.setParam("userid", ShiroUtil.getPrincipalProperty("id"));
		List<Record> list = baseService.list(sql);
		return list.size()>0?list.get(0).getString("ghname"):"";
	}
	
	@At
	public Object initformHdxxlist() {
		try {
			// Keeps type-2 activities with hdflag 1 whose start and end times enclose the
			// database's current time.
			Sql sql= Sqls.create("select * from hd_wm_xx where hdtype =2 and hdflag = 1 and hdkssj<=NOW() and hdjssj >=NOW()");
			return Result.success().addData(baseService.list(sql));
		}catch (Exception e) {
			// Any failure is reported as a bare error result with no message.
			return Result.error();
		}
	}
	
	@At
	public Object pageData(PageForm page , @Param("searchKeyword")String searchKeyword,  @Param("searchName")String searchName, String hdid,String hdlb,String zplb,String unionId,String unitId, String pageOrderName, String pageOrderBy,String year) {
		try {
			Cnd cnd = CndPlus.create();
			Sql sql = Sqls.create("SELECT\n" + 
					"\txx.*,\n" + 
					"\tsbr.username AS sbrname,\n" + 
					"\tsbr.loginname,\n" + 
					"\thd.hdname,\n" + 
					"\thd.hdkssj,\n" + 
					"\thd.hdjssj,\n" + 
					"\tzplb.zname as zplbname,\n" + 
					"\tlb.lname as hdlbname,\n" + 
					"\tdw.name as dwname,\n" + 
					"\tgh.unionname as ghname\n" +
					"FROM\n" + 
					"\thd_ca_sbxx xx\n" + 
					"\tLEFT JOIN sys_user sbr ON sbr.id = xx.sbr\n" + 
					"\tleft join sys_unit dw on dw.id = sbr.unitid\n" +
					"\tLEFT JOIN sys_union gh ON gh.id = dw.unionid\n" +
					"\tleft join hd_wm_xx hd on hd.hdid = xx.hdid\n" + 
					"\tleft join hd_wm_zplb zplb on zplb.zid = xx.zplb\n" + 
					"\tleft join hd_wm_lb lb on lb.lid = xx.hdlb $condition");
			// Every listing is restricted to submissions of type-2 activities by a static
			// fragment, added before the optional filters.
			cnd.and(new Static("1=1 and xx.hdid in (select hdid from hd_wm_xx where hdtype =2)"));
			// Without H04 or sysadmin, a user sees only the rows they submitted.
			if(!ShiroUtil.hasAnyRoles( "H04,sysadmin")) {
				Vi.cndPlus(cnd,"xx.sbr","=",ShiroUtil.getPrincipalProperty("id"));
			}
			Vi.cndPlus(cnd,"xx.hdid","=",hdid);
			Vi.cndPlus(cnd,"xx.hdlb","=",hdlb);
			Vi.cndPlus(cnd,"xx.zplb","=",zplb);
			Vi.cndPlus(cnd,"dw.id","=",unitId);
			Vi.cndPlus(cnd,"gh.id","=",unionId);
			// column names from the request must be plain identifiers
			if (Strings.isNotBlank(searchName) && Strings.isNotBlank(searchKeyword) && searchName.matches("[\\w.]+")) {
				// The keyword goes to andLike as given, against the column named by searchName.
				cnd.where().andLike(searchName, searchKeyword);
			}
			if (Strings.isNotBlank(year)) {
				// year is compared with YEAR(xx.sbsj), so it is expected as a four-digit year.
				Vi.cndPlus(cnd,"YEAR(xx.sbsj)","=",year);
			}
			if (Strings.isNotBlank(pageOrderName) && Strings.isNotBlank(pageOrderBy) && pageOrderName.matches("[\\w.]+")) {
	            // Any direction other than exactly "asc" becomes desc, so "ASC" sorts descending.
	            cnd.orderBy(pageOrderName, pageOrderBy.equals( "asc") ? "asc" : "desc");
	            }else {
	            	// Default order: submitter name, then union name, then unit name, all
	            	// descending.
	            	cnd.desc("sbr.username");
	            	cnd.desc("gh.unionname");
	            	cnd.desc("dw.name");
	            }
			sql.setCondition(cnd);
			Pagination pagination = baseService.listPage(page.getPageNumber(), page.getPageSize(), sql);
			return Result.success().addData(pagination);
		}catch (Exception e) {
			e.printStackTrace();
			return Result.error();
		}
	}
	
	@AdaptBy(type = UploadAdaptor.class,args = "ioc:fileUpload")
	@At
	public Object doSubmit(@Param("data")String data, @Param("file") TempFile files[]) {
		try {
			// The submitter and the submission date come from the session and the server clock,
			// overriding whatever data carries; the date is formatted yyyy-MM-dd.
			Hd_ca_sbxx sbxx = Json.fromJson(Hd_ca_sbxx.class, data);
			sbxx.setSbr(ShiroUtil.getPrincipalProperty("id").toString());
			sbxx.setSbsj(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			// the work and its files in one transaction: a failed upload leaves no work behind
			Trans.exec(() -> {
				Hd_ca_sbxx insert = hdCasbxxService.insert(sbxx);
				for(TempFile file:files) {			
					try {
						fileService.upload(file,insert.getId(), "/hd/hdca/");
					} catch (IOException e) {
						// Wrapping the checked IOException as unchecked lets it leave the lambda
						// and roll the transaction back.
						throw Lang.wrapThrow(e);
					}
				}
			});
			return Result.success().addMsg("上传成功！");
		}catch (Exception e) {
			// Any failure, whether JSON parsing, the insert or an upload, gives the same failure
			// message.
			return Result.error().addMsg("上传失败！");
		}
		
	}
	
	@AdaptBy(type = UploadAdaptor.class,args = "ioc:fileUpload")
	@At
	public Object doEdit(@Param("data")String data,String readytodelfile,@Param("file") TempFile files[]) {
		try {
			Hd_ca_sbxx sbxx = Json.fromJson(Hd_ca_sbxx.class, data);
			// one's own works only, as the list shows them (H04 and sysadmin see every work)
			Hd_ca_sbxx old = hdCasbxxService.fetch(sbxx.getId());
			// old == null is tested first, so getSbr is never read on a missing row. && binds
			// tighter than ||, so the test reads: the row is missing, or the user is neither
			// privileged nor the submitter.
			if (old == null || !ShiroUtil.hasAnyRoles("H04,sysadmin") && !String.valueOf(ShiroUtil.getPrincipalProperty("id")).equals(old.getSbr())) {
				return Result.error().addMsg("无权修改！");
			}
			// Only the non-null fields from the request overwrite the stored row.
			hdCasbxxService.updateIgnoreNull(sbxx);
			// readytodelfile is parsed as a JSON array of stored file paths.
			List<String> dellist = Json.fromJsonAsList(String.class, readytodelfile);
			for(String f:dellist) {
				// only the files of this work
				if (baseService.count("sys_file", Cnd.where("filepath", "=", f).and("reid", "=", sbxx.getId())) > 0) {
					fileService.delete(null,f);
				}
			}
			for(TempFile file:files) {
				// New files go under the same submission id and folder as in doSubmit.
				fileService.upload(file,sbxx.getId(),"/hd/hdca/");
			}
			return Result.success().addMsg("修改成功！");
		}catch (Exception e) {
			return Result.error().addMsg("上传失败！");
		}
		
	}
	
	@At
	public Object findOne(String id) {
		try {
			Hd_ca_sbxx sbxx = hdCasbxxService.fetch(id);
			Map<String, Object> map = Lang.obj2map(sbxx);
			// Attachments are the sys_file rows whose reid is the submission id, as written by the
			// upload calls.
			List<Record> fjlist = baseService.dao().query("sys_file", Cnd.where("reid","=",sbxx.getId()));
			List<Record> piclist = new ArrayList<Record>();
			List<Record> vadlist = new ArrayList<Record>();
			for(Record r:fjlist) {
				String fjurl = r.getString("filepath");
				String fid = r.getString("id");
				// Each row gets status, name and uid fields before it is sorted into one of the
				// two lists.
				r.set("status", "success");
				r.set("name",r.getString("fjname"));
				r.set("uid",r.getString("fjid"));
				// The extension test is case-sensitive, so photo.JPG lands in vadlist with a
				// direct file link instead of the preview URL.
				if(fjurl.endsWith(".jpg")||fjurl.endsWith(".jpeg")||fjurl.endsWith(".bmp")||fjurl.endsWith(".gif")||fjurl.endsWith(".png")) {
					r.set("url",Globals.AppDomain+"/file_server/fileStreamPreview?id="+fid);
					piclist.add(r);
				}else {
					// Non-image files link straight to the file domain plus the stored path, and
					// their name comes from filename instead of fjname.
					r.set("url",Globals.AppFileDomain+fjurl);
					r.set("name",r.getString("filename"));
					vadlist.add(r);
				}
			}
			map.put("piclist", piclist);
			map.put("vadlist", vadlist);
			// Activity categories are looked up by the work's activity, and work categories by its
			// activity category.
			map.put("hdlblist",hdWmLbService.query(Cnd.where("lhdid","=",sbxx.getHdid())));
			map.put("hdzplblist",hdWmZplbService.query(Cnd.where("zlid","=",sbxx.getHdlb())));
			return Result.success().addData(map);
		}catch (Exception e) {
			// An unknown id also ends here, since sbxx is then null.
			return Result.error();
		}
	}
	
	@At
	@Ok("void")
	public void previewPhoto(String url,HttpServletResponse response) {
		try {
			// The working directory is the root that url is resolved against.
			String canonicalPath = new File("").getCanonicalPath();
			File file = new File(canonicalPath+"/"+url);
			// refuse paths that leave the working directory
			if (!file.getCanonicalPath().startsWith(canonicalPath + File.separator)) {
				// A refused path returns with an empty response body.
				return;
			}
			// Called with the url and the resolved file before the file is opened for reading.
			fileService.local(url, file);
			FileInputStream fis = new FileInputStream(file);
			OutputStream out = response.getOutputStream();
			// The copy runs in 1 KB chunks until read returns -1 at end of file.
			byte[] bs = new byte[1024];
			int len;
			while ((len = fis.read(bs)) != -1) {
				out.write(bs, 0, len);
			}
			out.flush();
			out.close();
			out = null;
			fis.close();
		}catch (Exception e) {
			// Errors are only printed, and the response keeps whatever was written before the
			// failure.
			e.printStackTrace();
		}
	}
	
	
}
