/*
 * Serves a mobile module for submitting and viewing application records. Page routes either
 * redirect unauthenticated users to /mobile/index or render a Beetl template, and JSON endpoints
 * list, look up and create rows. addDo writes the fw_wwj row, saves the applicant's signature to
 * Sys_user_qm, then uploads each attachment over FTP and records a Sys_file pointing back to the
 * new id. The list and lookup queries add a Nutz Cnd through the $condition placeholder, which
 * limits non-sysadmin users to their own data. The two download endpoints read a zgfw_zgwwsq row,
 * fill a placeholder map and stream a docx rendered from a classpath template with poi-tl.
 */
package io.v.nutz.web.controllers.mobile.zgww;

import cn.wizzer.framework.base.Result;
import cn.wizzer.framework.base.service.BaseService;
import cn.wizzer.framework.page.Pagination;

import com.deepoove.poi.XWPFTemplate;
import com.deepoove.poi.data.PictureRenderData;

import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.sys.models.Sys_file;
import io.v.nutz.sys.models.Sys_user_qm;
import io.v.nutz.sys.services.SysUserService;
import io.v.nutz.web.commons.utils.ShiroUtil;
import io.v.nutz.zgfw.model.wwj.Fw_Wwj;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.nutz.boot.starter.ftp.FtpService;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.Static;
import org.nutz.ioc.aop.Aop;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.json.Json;
import org.nutz.lang.Strings;
import org.nutz.lang.random.R;
import org.nutz.mvc.annotation.AdaptBy;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.GET;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.POST;
import org.nutz.mvc.annotation.Param;
import org.nutz.mvc.upload.TempFile;
import org.nutz.mvc.upload.UploadAdaptor;

@IocBean
@At("/mobile/zgww/sq")
@Ok("json:full")
public class ZgwwSqMobileCon {

    private final String FGH_ROLE = "6adbd523443143d094e79a270d9e0b27";

    /**
     * Runs the raw SQL queries, paging and inserts for the whole controller.
     */
    @Inject
    private BaseService baseService;

    @Inject
    private SysUserService sysUserService;

    /**
     * Receives attachment uploads from addDo, all placed in the /zgfw/zgww/ directory.
     */
    @Inject
    private FtpService ftpService;

    @At("")
    @Ok("re")
    public String index(HttpSession session) {
        // With the "re" view, the returned string picks the view: a ">>:" prefix redirects, a
        // "beetl:" prefix renders that template.
        if (!ShiroUtil.isAuthenticated()) {
            return ">>:/mobile/index";
        } else {
            return "beetl:/mobile/zgww/wwsq.html";
        }
    }

    @At
    public Object pageData(Integer year, Integer pageNumber, Integer pageSize) {
        try {
            // The $condition placeholder is replaced by the Cnd built below, which supplies both
            // the WHERE clause and the ORDER BY.
            Sql sql = Sqls.create(
                    "SELECT\n" +
                            "\tsqr.username AS sqrusername,\n" +
                            "\twwr.username AS wwrusername,\n" +
                            "\twwr.loginname AS wwrloginname,\n" +
                            "\tdw.name AS dwname,\n" +
                            "\txx.* \n" +
                            "FROM\n" +
                            "\tfw_wwj xx\n" +
                            "\tLEFT JOIN sys_user sqr ON sqr.id = xx.sqr\n" +
                            "\tLEFT JOIN sys_user wwr ON wwr.id = xx.wwuserid\n" +
                            "\tLEFT JOIN sys_unit dw ON dw.id = wwr.unitid $condition"
            );
            Cnd cnd = Cnd.NEW();
            // Non-admins see only the rows where they are the applicant; sysadmin sees every row.
            if (!ShiroUtil.hasRole("sysadmin")) {
                cnd.and("xx.sqr", "=", ShiroUtil.getPrincipalProperty("id"));
            }
            if (year != null) {
                // Filters by the year of the application time; a null year means all years.
                cnd.and("YEAR(xx.sqsj)", "=", year);
            }
            // Newest applications first, then by status, then by applicant and target username, so
            // rows with equal times have a stable order.
            cnd.desc("xx.sqsj").asc("xx.status").asc("sqr.username").asc("wwr.username");
            sql.setCondition(cnd);
            // pageNumber and pageSize go straight to the paging helper; any exception here returns
            // Result.error instead of propagating.
            Pagination pagination = baseService.listPage(pageNumber, pageSize, sql);
            return Result.success().addData(pagination);
        } catch (Exception e) {
            e.printStackTrace();
            return Result.error();
        }
    }

    @At
    @Ok("json")
    public Object findUserByuserName(String username) {
        // Matches the username exactly, so several users with the same display name can all be
        // returned.
        Sql sql = Sqls.create(
                "SELECT\n" +
                        "\tu.id,\n" +
                        "\tu.username,\n" +
                        "\tu.sex,\n" +
                        "\tu.birthday,\n" +
                        "\tu.mobile,\n" +
                        "\tu.zc,\n" +
                        "\tu.loginname,\n" +
                        "\tdw.NAME AS dwname \n" +
                        "FROM\n" +
                        "\tsys_user u\n" +
                        "\tLEFT JOIN sys_unit dw ON dw.id = u.unitid\n" +
                        "\tLEFT JOIN sys_union fgh ON fgh.id = dw.unionid $condition"
        );
        Cnd cnd = Cnd.NEW();
        cnd.and("u.username", "=", username);
        // 非管理员只能查到与自己同一工会的用户
        if (!ShiroUtil.hasRole("sysadmin")) {
            // Raw SQL fragment: the subquery finds the current user's union through their unit, so
            // non-admins only match users in that union. Users whose unit has no union have a null
            // fgh.id and never match IN.
            cnd.and(new Static("fgh.id IN (\n" +
                    "\tSELECT\n" +
                    "\t\tsqrfgh.id \n" +
                    "\tFROM\n" +
                    "\t\tsys_user sqr\n" +
                    "\t\tLEFT JOIN sys_unit sqrdw ON sqrdw.id = sqr.unitid\n" +
                    "\t\tLEFT JOIN sys_union sqrfgh ON sqrfgh.id = sqrdw.unionid \n" +
                    "\tWHERE\n" +
                    "\tsqr.id = '" + ShiroUtil.getPrincipalProperty("id") + "' \n" +
                    "\t)"));
        }
        sql.setCondition(cnd);
        List<Record> list = baseService.list(sql);
        return Result.success().addData(list);
    }

    @At
    @Ok("json")
    public Object searchUser(String loginname) {
        // The login name is a bound parameter compared case-insensitively, so "Abc" and "abc" find
        // the same user.
        Sql sql = Sqls.create("SELECT\n" +
                "\tu.id,u.username \n" +
                "FROM\n" +
                "\t`sys_user` u\n" +
                "\tLEFT JOIN sys_unit un ON u.unitid = un.id\n" +
                "\tWHERE LOWER(u.loginname) = LOWER(@loginname)").setParam("loginname", loginname);
        List<Record> list = sysUserService.list(sql);
        // Returns the first match, or an empty object when nothing matches, so the client always
        // gets a data field.
        return Result.success().addData(list.size() > 0 ? list.get(0) : new Object());
    }


    @At("/do")
    @Ok("re")
    public Object do_() {
        // Same authentication gate as index, rendering the form page.
        if (!ShiroUtil.isAuthenticated()) {
            return ">>:/mobile/index";
        } else {
            return "beetl:/mobile/zgww/wwsq_.html";
        }
    }


    @At("/view")
    @Ok("re")
    public Object view_() {
        // Same authentication gate, rendering the read-only view page.
        if (!ShiroUtil.isAuthenticated()) {
            return ">>:/mobile/index";
        } else {
            return "beetl:/mobile/zgww/wwsq_view.html";
        }
    }

    /**
     * Multipart request parsed by UploadAdaptor with the fileUpload config, and run inside a
     * READ_COMMITTED transaction through the txREAD_COMMITTED interceptor.
     */
    @At("/addDo")
    @POST
    @Ok("json")
    @Aop("txREAD_COMMITTED")
    @AdaptBy(type = UploadAdaptor.class, args = {"ioc:fileUpload"})
    public Object addDo(@Param("data") String data, @Param("file") TempFile[] files
    ) {
        try {
            // "data" holds the record as JSON. Any id, applicant, time or status it carries is
            // overwritten by the next lines.
            Fw_Wwj wwj = Json.fromJson(Fw_Wwj.class, data);
            // This id is also written into each attachment's reid, which is how files link back to
            // the application.
            String id = R.UU32();
            wwj.setId(id);
            wwj.setSqr((String) ShiroUtil.getPrincipalProperty("id"));
            wwj.setSqsj(DateUtil.getDate());
            wwj.setStatus(1); // default
            baseService.insert("fw_wwj", Chain.from(wwj));
            // 单独存个签名
            Sys_user_qm user_qm = new Sys_user_qm();
            user_qm.setUserid((String) ShiroUtil.getPrincipalProperty("id"));
            user_qm.setQm(wwj.getSqrqz());
            // Saved with insertOrUpdate, so whether this inserts or updates depends on whether a
            // matching Sys_user_qm entity already exists.
            baseService.insertOrUpdate(user_qm);
            // 存取文件

            for (TempFile file : files) {
                String submittedFileName = file.getSubmittedFileName();
                // 重新命名
                String fileType = submittedFileName.substring(submittedFileName.lastIndexOf("."));
                // The stored name is the current millisecond count plus the extension, e.g.
                // 1234567890123.pdf. The original name is kept only in the database.
                String fileName = System.currentTimeMillis() + fileType;
                // ftp上传
                this.ftpService.upload("/zgfw/zgww/", fileName, file.getInputStream());
                // 写入数据库
                Sys_file sys_file = new Sys_file();
                sys_file.setFilename(submittedFileName);
                // 访问路径
                sys_file.setFilepath("/zgfw/zgww/" + fileName);
                sys_file.setReid(id);
                baseService.insert(sys_file);
            }

            return Result.success();
        } catch (Exception e) {
            e.printStackTrace();
            baseService.dao().run(conn -> conn.rollback()); // 撤销本事务已写入的数据，出错的申请不留半条
            return Result.error();
        }
    }

    @At
    @GET
    @Ok("json:full")
    public Object fj(String id) {
        // Returns every fj_url row whose fj_wwid equals the given id, possibly none.
        Sql sql = Sqls.create("select fj_url from zgfw_zgwwsq_fj where fj_wwid = @wwid").setParam("wwid", id);
        List<Record> list = baseService.list(sql);
        return Result.success().addData(list);
    }

    @At
    @GET
    @Ok("json:full")
    public Object yl(String id) {
        // Loads one fw_wwj row with the applicant's and target user's usernames joined in.
        Sql sql = Sqls.create(
                "SELECT\n" +
                        "\txx.*,\n" +
                        "\tsqr.username as sqrusename, \n" +
                        "\twwuser.username as wwusername\n" +
                        "FROM\n" +
                        "\tfw_wwj xx \n" +
                        "\tleft join sys_user sqr on sqr.id = xx.sqr\n" +
                        "\tleft join sys_user wwuser on wwuser.id = xx.wwuserid\n" +
                        "WHERE\n" +
                        "\txx.id = @id"
        ).setParam("id", id);
        // An unknown id gives an empty list, and get(0) then throws IndexOutOfBoundsException to
        // the caller.
        Record record = (Record) baseService.list(sql).get(0);
        return Result.success().addData(record);
    }

    /**
     *  下载单据
     */
    @At
    public void downloadBxd(HttpServletResponse response, @Param("wwsq_id") String wwsq_id) throws IOException, UnsupportedEncodingException {

        // Joins the applicant, the target user and both reviewers from sys_user. The nested
        // subquery resolves the applicant's union name through their unit.
        Sql sql = Sqls.create("SELECT wwsq.*,sqr.`username` AS sqr,sqr.mobile AS sqlMobile,sqr.sex as sqrsex,sqr.loginname as sqrgh,bwwr.loginname bwwrloginname,bwwr.mobile bwwrmobile,bwwr.sex bwwrsex,\n" +
                "(SELECT fgh.unionname FROM hy_unioninfomgr AS fgh WHERE fgh.unioninfomgr_id = (SELECT un.unioninfomgr_id FROM sys_user AS u LEFT JOIN sys_unit AS un ON u.unitid=un.id WHERE u.id=wwsq.wwsq_sqr) ) AS sqrfghname,bwwr.`username` AS bwwr ,fghsqr.`username` AS fghsqr,xghsqr.`username` AS xghsqr FROM zgfw_zgwwsq AS wwsq \n" +
                "LEFT JOIN sys_user AS sqr ON wwsq.`wwsq_sqr`=sqr.`id`\n" +
                "LEFT JOIN sys_user AS bwwr ON wwsq.`wwsq_bwwr`=bwwr.`id`\n" +
                "LEFT JOIN sys_user AS fghsqr ON wwsq.`wwsq_fghshr` = fghsqr.`id`\n" +
                "LEFT JOIN sys_user AS xghsqr ON wwsq.`wwsq_xghshr` = xghsqr.`id`\n" +
                "WHERE wwsq.`wwsq_id`=@wwsq_id");
        sql.setParam("wwsq_id",wwsq_id);
        System.out.println(sql);
        List<Record> records = baseService.list(sql);
        // Only the first row is used; an unknown id throws here before any response is written.
        Record record = records.get(0);
        Map map = new HashMap<>();
        // Each nullable column is mapped to "" so the template renders an empty field instead of
        // "null".
        map.put("sqrname",record.getString("sqr") == null ? "" : record.getString("sqr"));
        map.put("sqrsex",record.getString("sqrsex") == null ? "" : record.getString("sqrsex"));
        map.put("sqlMobile",record.getString("sqlMobile") == null ? "" : record.getString("sqlMobile"));
        map.put("bwwrloginname",record.getString("bwwrloginname") == null ? "" : record.getString("bwwrloginname"));
        map.put("bwwrmobile",record.getString("bwwrmobile")== null ? "" : record.getString("bwwrmobile"));
        map.put("bwwrsex",record.getString("bwwrsex")== null ? "" : record.getString("bwwrsex"));
        map.put("fghname",record.getString("sqrfghname") == null ? "" : record.getString("sqrfghname"));
        map.put("sqrgh",record.getString("sqrgh") == null ? "" : record.getString("sqrgh"));
        map.put("wwje",record.getString("wwsq_wwje") == null ? "" : record.getString("wwsq_wwje"));
        map.put("fghsqr",record.getString("fghsqr") == null ? "" : record.getString("fghsqr"));
        map.put("bz",record.getString("wwsq_bz") == null ? "" : record.getString("wwsq_bz"));
        int wwlx = record.getInt("wwsq_wwlx");
        // Type codes do not follow the text order: 1 ticks the third box, 2 the first, 3 the
        // second. For example wwlx=2 gives "结婚√ 生育□ …".
        String txt = "结婚□ 生育□ 会员生病住院□ 会员去世□ 会员直系亲属去世□ 其他□";
        //动态填充
        String finaltxt = "";
        if(wwlx==1){
            finaltxt = txt.replace("会员生病住院□","会员生病住院√");
        }else if(wwlx==2){
            finaltxt = txt.replace("结婚□","结婚√");
        }else if(wwlx==3){
            finaltxt = txt.replace("生育□","生育√");
        }else if(wwlx==4){
            finaltxt = txt.replace("会员去世□","会员去世√");
        }else if(wwlx==5){
            finaltxt = txt.replace("会员直系亲属去世□","会员直系亲属去世√");
        }else if(wwlx==6){
            finaltxt = txt.replace("其他□","其他√");
        }
        // A code outside 1 to 6 leaves finaltxt as "", so the whole checkbox line is blank in the
        // document.
        map.put("wwsx",finaltxt);
        map.put("fghshyj",record.getString("wwsq_fghshyj") == null ? "" : record.getString("wwsq_fghshyj"));
        // The review date is split on "-", so a value shaped yyyy-MM-dd becomes yyyy年MM月dd日. A
        // value with fewer than three parts throws ArrayIndexOutOfBoundsException.
        String[] fghshsjs = record.getString("wwsq_fghshsj") == null ? null : record.getString("wwsq_fghshsj").split("-");
        map.put("fghshdate",fghshsjs == null ? "" : fghshsjs[0]+"年"+fghshsjs[1]+"月"+fghshsjs[2]+"日");
        map.put("xghshyj",record.getString("wwsq_xghshyj") == null ? "" : record.getString("wwsq_xghshyj"));
        String[] xghshsjs = record.getString("wwsq_xghshsj") == null ? null : record.getString("wwsq_xghshsj").split("-");
        map.put("xghshdate",xghshsjs == null ? "" : xghshsjs[0]+"年"+xghshsjs[1]+"月"+xghshsjs[2]+"日");
        // The signature is stored as a data URL: the text after the first comma is Base64-decoded,
        // read as an image and placed as a 100x30 picture. A blank value puts null in the map.
        map.put("fghqz",Strings.isBlank(record.getString("wwsq_fghshqm"))?null:new PictureRenderData(100, 30, ".png", ImageIO.read(new ByteArrayInputStream((Base64.getDecoder().decode((record.getString("wwsq_fghshqm").split(",")[1])))))));
        map.put("xghqz",Strings.isBlank(record.getString("wwsq_xghshqm"))?null:new PictureRenderData(100, 30, ".png", ImageIO.read(new ByteArrayInputStream((Base64.getDecoder().decode((record.getString("wwsq_xghshqm").split(",")[1])))))));
        // Unlike the other fields, bwwr is not defaulted to "", and it is also used in the
        // download filename below.
        map.put("bwwr",record.getString("bwwr"));
        //生成
        response.setContentType("application/octet-stream");
        // The filename is URL-encoded as UTF-8 so non-ASCII names survive the header; URLEncoder
        // turns spaces into '+'.
        response.setHeader("Content-disposition", "attachment;filename=\"" + URLEncoder.encode(record.getString("bwwr")+"的慰问报销单", "UTF-8") + ".docx\"");
        ServletOutputStream outputStream = response.getOutputStream();
        // The template is loaded by file-system path under the classpath root and rendered
        // directly into the response stream, which is then flushed and closed.
        XWPFTemplate.compile( getClass().getResource("/").getPath() + "ftl/bxd2.docx").render(map).write(outputStream);
        outputStream.flush();
        outputStream.close();
    }

    @At
    public void downloadFm(HttpServletResponse response, String wwsq_id) throws IOException {
        // Only the applicant's unit name is joined in; the amount and signatures come from the
        // application row itself.
        Sql sql = Sqls.create("SELECT sq.*,sqr_unit.`name` sqr_unit_name from zgfw_zgwwsq sq left join sys_user sqr  on sq.wwsq_sqr  = sqr.id left join sys_unit sqr_unit on sqr.unitid = sqr_unit.id WHERE sq.`wwsq_id`=@wwsq_id").setParam("wwsq_id",wwsq_id);
        List<Record> records = baseService.list(sql);
        Record record = records.get(0);

        Map map = new HashMap<>();
        // The date printed on the cover is the server's current date, not a date stored in the
        // record.
        map.put("time", DateUtil.format(new Date(),"yyyy 年 MM 月 dd 日"));
        map.put("unitname",record.get("sqr_unit_name") == null ? "" : record.getString("sqr_unit_name"));
        map.put("money_small",record.get("wwsq_wwje") == null ? "" : record.getString("wwsq_wwje"));
        // Same data-URL signature decoding as in downloadBxd, with null when the column is blank.
        map.put("fghqz",Strings.isBlank(record.getString("wwsq_fghshqm"))?null:new PictureRenderData(100, 30, ".png", ImageIO.read(new ByteArrayInputStream((Base64.getDecoder().decode((record.getString("wwsq_fghshqm").split(",")[1])))))));
        map.put("xghqz",Strings.isBlank(record.getString("wwsq_xghshqm"))?null:new PictureRenderData(100, 30, ".png", ImageIO.read(new ByteArrayInputStream((Base64.getDecoder().decode((record.getString("wwsq_xghshqm").split(",")[1])))))));

        //生成
        response.setContentType("application/octet-stream");
        // Every cover downloads under the same fixed, URL-encoded filename.
        response.setHeader("Content-disposition", "attachment;filename=\"" + URLEncoder.encode("封面", "UTF-8") + ".docx\"");
        ServletOutputStream outputStream = response.getOutputStream();
        // Renders the cover template ftl/zgww_fm.docx from the classpath root directly into the
        // response.
        XWPFTemplate.compile( getClass().getResource("/").getPath() + "ftl/zgww_fm.docx").render(map).write(outputStream);
        outputStream.flush();
        outputStream.close();
    }

}
