/*
 * Offers shared endpoints for user lookup, for union and unit lists narrowed by the caller's
 * roles, and for file upload, download and delete through an FTP service. Uploaded files are
 * stored under Globals.FILE_SAVE_PATH with random names. The filepath returned by the upload
 * endpoints is the value that downLoadTemp and deleteFile accept later. Both of those pass it
 * through resolveSavePath, which admits only paths strictly inside that folder. The three query
 * endpoints catch every exception and answer with Result.error.
 */
package io.v.nutz.web.commons.controller;

import cn.wizzer.framework.base.Result;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.service.BaseService;
import io.v.nutz.util.ShiroUtil;
import io.v.nutz.web.commons.base.Globals;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.nutz.boot.starter.ftp.FtpService;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.Static;
import org.nutz.integration.jedis.RedisService;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.lang.random.R;
import org.nutz.mvc.annotation.AdaptBy;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.POST;
import org.nutz.mvc.annotation.Param;
import org.nutz.mvc.upload.TempFile;
import org.nutz.mvc.upload.UploadAdaptor;

@IocBean
@At("/platform/Common")
@Ok("json:full")
public class CommonController {

    @Inject
    private BaseService baseService;
    @Inject
    private RedisService redisService;
    @Inject
    private FtpService ftpService;

    @At
    public Object selectUser(@Param("key") String key,
                             @Param("pageSize") Integer pageSize) {
        // With a non-null pageSize only page 1 of that size is returned. With no pageSize every
        // matching user comes back. A blank key leaves the condition empty, so all users match.
        try {
            Cnd cnd = Cnd.NEW();
            Sql sql = Sqls.create("SELECT\n" +
                    "\tu.id,\n" +
                    "\tu.loginname,\n" +
                    "\tu.username,\n" +
                    "\tu.sex,\n" +
                    "\tu.mobile,\n" +
                    "\tu.birthday,\n" +
                    "\tu.position zw,\n" +
                    "\tu.jobTitle zc,\n" +
                    "\tn.NAME AS dwname,\n" +
                    "\tu.schoolTime,\n" +
                    "\tu.registeredResidence\n" +
                    "FROM\n" +
                    "\tsys_user u\n" +
                    "\tLEFT JOIN sys_unit n ON n.id = u.unitid\n$condition\n");
            if (Strings.isNotBlank(key)) {
                cnd.and(Cnd.exps("u.loginname", "like", "%" + key + "%").or("u.username", "like", "%" + key + "%"));
            }
            sql.setCondition(cnd);
            if (null == pageSize) {
                return Result.success().addData(baseService.listMap(sql));
            }
            return Result.success().addData(baseService.listPageMap(1, pageSize, sql));
        } catch (Exception e) {
            return Result.error();
        }
    }


    /**
     * Role id that a user must hold in sys_user_role for getUnion to return the unions of those
     * rows to an H04 user.
     */
    private static String FGH_ADMIN_ROLE_ID = "5d342e614e9a48288d50154bcdcc75d3";

    /**
     * 获得联盟
     */
    @At
    public Object getUnion() {
        // Callers with the sysadmin or A06 role see every union. H04 callers see only unions
        // linked to them through the FGH_ADMIN_ROLE_ID role. Any other caller gets an empty list
        // rather than an error.
        try {
            Cnd cnd = Cnd.NEW();
            List<Record> unionList;
            if (ShiroUtil.hasRole("sysadmin") || ShiroUtil.hasRole("A06")) {
                unionList = baseService.dao().query("sys_union", cnd);
            } else if (ShiroUtil.hasRole("H04")) {
                cnd.and(new Static("id in (select unionid from sys_user_role where roleid = '" + FGH_ADMIN_ROLE_ID + "' and userid = '" + ShiroUtil.getPrincipalProperty("id") + "')"));
                unionList = baseService.dao().query("sys_union", cnd);
            } else {
                return Result.success().addData(new ArrayList<>());
            }
            return Result.success().addData(unionList);
        } catch (Exception e) {
            e.printStackTrace();
            return Result.error();
        }
    }

    @At
    public Object getUnit(String unionid) {
        try {
            // A blank unionid returns every level-2 unit. Otherwise the result is every unit of
            // that union, with no level filter.
            if (Strings.isBlank(unionid)) {
                return Result.success().addData(baseService.dao().query("sys_unit", Cnd.where("unitlevel", "=", 2)));
            } else {
                List<Record> unitList = baseService.dao().query("sys_unit", Cnd.where("unionid", "=", unionid));
                return Result.success().addData(unitList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Result.error();
        }
    }

    /**
     * 下载
     */
    @At
    @Ok("void")
    public void downLoadTemp(String fileName, String path, HttpServletResponse response) throws IOException {
        // A blank path, or one that falls outside the save folder, is answered with 404 before any
        // header is set or any byte is read from FTP.
        String filePath = resolveSavePath(path);
        if (filePath == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        response.addHeader("Content-Type", "application/octet-stream");
        // The UTF-8 bytes of the name are re-read as ISO-8859-1 so that the container writes them
        // to the header unchanged, letting non-ASCII names reach the client as UTF-8.
        response.addHeader("Content-Disposition", "attachment; filename=\"" + new String(fileName.getBytes("UTF-8"), "ISO-8859-1") + "\";" + "filename*=UTF-8''" + new String(fileName.getBytes("UTF-8"), "ISO-8859-1"));
        ftpService.download(filePath, response.getOutputStream());
    }


    //多附件上传返回id和文件名
    @At
    @POST
    @AdaptBy(type = UploadAdaptor.class, args = {"ioc:fileUpload"})
    @ViReturn
    public Object uploadFiles(TempFile... files) throws IOException {
        // Files are saved one by one in request order. An IOException stops the loop, and files
        // already uploaded stay on the server, because nothing removes them.
        List<Map> result = new ArrayList<>();
        for (TempFile file : files) {
            result.add(saveFile(file));
        }
        return result;
    }

    //单附件上传返回id和文件名
    @At
    @POST
    @AdaptBy(type = UploadAdaptor.class, args = {"ioc:fileUpload"})
    @ViReturn
    public Object uploadFile(TempFile file) throws IOException {
        return saveFile(file);
    }


    @At
    @POST
    public void deleteFile(String filepath) {
        // An empty or rejected path is ignored silently, so the caller cannot tell it apart from a
        // successful delete.
        String target = resolveSavePath(filepath);
        if (target == null) {
            return;
        }
        ftpService.delete(target);
    }

    /**
     * Both paths are normalized with forward slashes. The target must begin with the base folder
     * plus a slash and be longer than it. For a save path of /files, "/files/a/../b.txt" becomes
     * "/files/b.txt" and is accepted. "/files/../etc/x" becomes "/etc/x" and is rejected.
     * "/files/" itself is rejected because its length equals the base.
     */
    private static String resolveSavePath(String path) {
        if (Strings.isBlank(path)) {
            return null;
        }
        String base = FilenameUtils.normalize(Globals.FILE_SAVE_PATH + "/", true);
        String target = FilenameUtils.normalize(path, true);
        if (base == null || target == null || !target.startsWith(base) || target.length() == base.length()) {
            return null;
        }
        return target;
    }


    /**
     * The stored name is a random UU32 id plus the submitted file's extension, so two uploads with
     * the same name never collide. A name without an extension gives a stored name ending in a
     * dot. The original name is only echoed back as filename, and id is the same random value.
     */
    private Map saveFile(TempFile file) throws IOException {
        String rid = R.UU32();
        String suffixName = FilenameUtils.getExtension(file.getSubmittedFileName());
        ftpService.upload(Globals.FILE_SAVE_PATH, rid + "." + suffixName, file.getInputStream());
        return new HashMap() {{
            put("filename", file.getSubmittedFileName());
            put("filepath", Globals.FILE_SAVE_PATH + "/" + rid + "." + suffixName);
            put("id", rid);
        }};
    }

}
