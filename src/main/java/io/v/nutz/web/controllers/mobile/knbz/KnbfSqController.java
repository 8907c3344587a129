/*
 * Serves the mobile pages and JSON endpoints for fw_knbf applications, scoped to the logged-in
 * user. The three page routes redirect unauthenticated visitors and otherwise render a Beetl
 * template. pageData and yl read back only rows where the current user is either sq_sqr or
 * sq_dsqr. addDo inserts the application, saves the submitted signature against the user, then
 * uploads attachments by FTP and links them through sys_file using the generated sq_id. The
 * current user's id comes from the Shiro principal on every call.
 */
package io.v.nutz.web.controllers.mobile.knbz;

import cn.wizzer.framework.base.Result;
import cn.wizzer.framework.base.service.BaseService;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.sys.models.Sys_user_qm;
import io.v.nutz.web.commons.utils.ShiroUtil;
import io.v.nutz.zgfw.model.knbf.Fw_knbf;

import java.util.List;

import javax.servlet.http.HttpSession;

import org.nutz.boot.starter.ftp.FtpService;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.aop.Aop;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.json.Json;
import org.nutz.lang.random.R;
import org.nutz.mvc.annotation.AdaptBy;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.POST;
import org.nutz.mvc.annotation.Param;
import org.nutz.mvc.upload.TempFile;
import org.nutz.mvc.upload.UploadAdaptor;

@IocBean(name = "mobileKnbfSqController")
@At("/mobile/knbf/sq")
@Ok("json:full")
public class KnbfSqController {

    @Inject
    private BaseService baseService;
    @Inject
    private FtpService ftpService ;

    @At("")
    @Ok("re")
    public String index(HttpSession session){
        // The "re" view lets the returned string pick the outcome: a ">>:" redirect for anonymous
        // users, or a Beetl template otherwise.
        if(!ShiroUtil.isAuthenticated()) return ">>:/mobile/index";
        return "beetl:/mobile/knbz/knsq.html";
    }

    @At("/do")
    @Ok("re")
    public Object do_(){
        // Same login check as index, so this page cannot be opened without a session.
        if(!ShiroUtil.isAuthenticated()) return ">>:/mobile/index";
        return "beetl:/mobile/knbz/knsq_.html";
    }
    @At("/view")
    @Ok("re")
    public Object view_(){
        // Same login check as index, so this page cannot be opened without a session.
        if(!ShiroUtil.isAuthenticated()) return ">>:/mobile/index";
        return "beetl:/mobile/knbz/knsq_view.html";
    }

    @At
    public Object pageData(Integer year,Integer pageNumber,Integer pageSize){
        try {
            // If year is null, "@year is null" is true, so every year matches; if year is given,
            // only rows whose YEAR(sq_sqsj) equals it are returned. $C is filled later with the
            // ordering.
            StringBuffer str = new StringBuffer("select bf.*,sqr.username as sqrname,sqr.loginname as sqrgh,dsqr.username as dsqrname from fw_knbf bf" +
                    " left join sys_user sqr on sqr.id = bf.sq_sqr" +
                    " left join sys_user dsqr on dsqr.id = bf.sq_dsqr" +
                    " where (bf.sq_sqr = @uid or bf.sq_dsqr = @uid) and (@year is null or YEAR(bf.sq_sqsj) = @year) $C");
            Sql sql = Sqls.create(str.toString());
            // The one uid value fills both @uid placeholders, so a row is listed whether the user
            // applied or submitted on someone's behalf.
            sql.setParam("uid",ShiroUtil.getPrincipalProperty("id"));
            sql.setParam("year",year);
            Cnd cnd = Cnd.NEW();
            // Newest submission first.
            cnd.desc("bf.sq_sqsj");
            sql.setVar("C",cnd);
            Pagination pagination = baseService.listPage(pageNumber, pageSize, sql);
            return Result.success().addData(pagination);
        } catch (Exception e) {
            return Result.error();
        }
    }

    @At("/addDo")
    @POST
    @Ok("json")
    @Aop("txREAD_COMMITTED")
    @AdaptBy(type = UploadAdaptor.class, args = {"ioc:fileUpload"})
    public Object addDo(@Param("data")String data,@Param("file")TempFile[] files){
        try {
            Fw_knbf knbf = Json.fromJson(Fw_knbf.class,data);
            // This id is the row's sq_id and also the reid on each sys_file row, which is how
            // attachments are tied to the application.
            String sqid = R.UU32();
            knbf.setSq_id(sqid);
            // The submitting user is recorded as sq_dsqr, while sq_sqr is whatever the JSON
            // carried.
            knbf.setSq_dsqr(ShiroUtil.getPrincipalProperty("id").toString());
            knbf.setSq_sqsj(DateUtil.getDate());
            // Every new application starts with status 1.
            knbf.setSq_sqzt(1);
            baseService.insert("fw_knbf", Chain.from(knbf));
            //个人签名存入
            Sys_user_qm user_qm = new Sys_user_qm();
            // The signature sent with the application is also stored against the current user's
            // id.
            user_qm.setUserid((String)ShiroUtil.getPrincipalProperty("id"));
            user_qm.setQm(knbf.getSqrqz());
            baseService.insertOrUpdate(user_qm);
            //文件上传
            if(files != null){
                for (TempFile file : files) {
                    String submittedFileName = file.getSubmittedFileName();
                    // The stored name is the current millisecond count plus the original
                    // extension, e.g. "scan.pdf" at 123456 becomes "123456.pdf". A name with no
                    // dot makes lastIndexOf return -1, substring throws, and the catch rolls back.
                    String filename = System.currentTimeMillis() + submittedFileName.substring(submittedFileName.lastIndexOf("."));
                    String filepath = "/knbf/";
                    ftpService.upload(filepath, filename, file.getInputStream());
                    //文件记录表
                    Chain sysFile = Chain.make("id", R.UU32())
                            .add("reid", sqid)
                            .add("filename", filename)
                            .add("filepath", filepath + filename);
                    baseService.insert("sys_file",sysFile);
                }
            }
            return Result.success();
        } catch (Exception e) {
            baseService.dao().run(conn -> conn.rollback()); // 撤销本事务已写入的数据，出错的申请不留半条
            return Result.error();
        }
    }

    @At
    public Object yl(String id){
        Sql sql  = Sqls.create("SELECT\n" +
                "\txx.*,\n" +
                "\tsqr.username AS sqrusername,\n" +
                "\tdsqr.username AS dsqrusername, \n" +
                "\tsqr.loginname AS sqrloginname\n" +
                "FROM\n" +
                "\tfw_knbf xx\n" +
                "\tLEFT JOIN sys_user sqr ON sqr.id = xx.sq_sqr\n" +
                "\tLEFT JOIN sys_user dsqr ON dsqr.id = xx.sq_dsqr \n" +
                "WHERE\n" +
                "\tsq_id = @id AND (xx.sq_sqr = @uid OR xx.sq_dsqr = @uid)").setParam("id",id).setParam("uid",ShiroUtil.getPrincipalProperty("id"));
        List<Record> list = baseService.list(sql); // 只能查看本人的或本人代申请的
        return list.isEmpty() ? Result.error() : Result.success().addData(list.get(0));
    }

}
