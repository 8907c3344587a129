/*
 * Handles the mobile children-activity submissions: it serves the page, looks up a user by login
 * name for the form, and stores a submitted entry together with its uploaded files. doSubmit
 * inserts the entry first, because its generated id is needed as the parent key. That id links
 * each file's Sys_file row and its Hd_ca_sbxx_fj attachment row to the entry. Each file goes
 * through saveFile, which places it on the FTP server under a random name before any rows point at
 * it. All of doSubmit's inserts run inside one transaction, so a failed upload leaves no entry
 * behind.
 */
package io.v.nutz.hd.controller.ca.mobile;

import cn.wizzer.framework.base.Result;

import io.v.nutz.hd.models.Hd_ca_sbxx;
import io.v.nutz.hd.models.Hd_ca_sbxx_fj;
import io.v.nutz.hd.services.HdCasbxxFjService;
import io.v.nutz.hd.services.HdCasbxxService;
import io.v.nutz.service.ViService;
import io.v.nutz.sys.models.Sys_file;
import io.v.nutz.sys.services.SysUserService;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.apache.commons.io.FilenameUtils;
import org.nutz.boot.starter.ftp.FtpService;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Lang;
import org.nutz.lang.random.R;
import org.nutz.mvc.annotation.AdaptBy;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;
import org.nutz.mvc.upload.TempFile;
import org.nutz.mvc.upload.UploadAdaptor;
import org.nutz.trans.Trans;

@IocBean
@At("/childrenActivities")
public class ChildrenActivitiesCon {
    @Inject
    private SysUserService sysUserService;
    @Inject
    private HdCasbxxService hdCasbxxService;
    @Inject
    private HdCasbxxFjService hdCasbxxFjService;
    @Inject
    private FtpService ftpService;
    @Inject("Sys_file")
    private ViService<Sys_file> fileViService;
    @At("")
    @Ok("beetl:/platform/hd/ca/mobile/childrenActivities.html")
    public void index(HttpSession session) {
    }

    @At
    @Ok("json")
    public Object queryUserByLoginname(String loginname) {
        try {
            // Joins user to unit to union, so a user with no unit or union still comes back, with
            // a null unionname.
            Sql sql = Sqls.create("SELECT u.`id`,u.`loginname`,u.`username`,un.`unionname` FROM sys_user u\n" +
                    "LEFT JOIN sys_unit unit ON u.`unitid` = unit.`id`\n" +
                    "LEFT JOIN sys_union un ON unit.unionid=un.id " +
                    "WHERE u.`loginname` = @loginname ").setParam("loginname", loginname);
            List<Record> list = sysUserService.list(sql);

            // Only the first matching row is returned. No match still counts as success, with null
            // data, so the client must tell "not found" from "error" by the data field, not the
            // status.
            if (list.size() > 0) {
                return Result.success().addData(list.get(0));
            } else {
                return Result.success().addData(null);
            }

        } catch (Exception e) {
            // Any query failure is reduced to a bare error result, and the exception is dropped.
            return Result.error();
        }
    }

    /**
     * Stores the upload at the FTP root under a fresh UU32 id that keeps the submitted extension,
     * e.g. "photo.png" becomes "/<id>.png". A name without an extension yields "/<id>." because
     * getExtension returns an empty string.
     */
    private String saveFile(TempFile file) throws IOException {
        String rid = R.UU32();
        String suffixName = FilenameUtils.getExtension(file.getSubmittedFileName());
        // A false return from upload is turned into an IOException, so callers never record a path
        // for a file that was not stored.
        if (!ftpService.upload("/", rid + "." + suffixName, file.getInputStream())) {
            throw new IOException("upload failed: " + file.getSubmittedFileName());
        }
        return "/" + rid + "." + suffixName;
    }

    @At
    @Ok("json")
    @AdaptBy(type = UploadAdaptor.class, args = "ioc:fileUpload")
    public Object doSubmit(@Param("..") Hd_ca_sbxx sbxx,
                           @Param("files") TempFile[] files) {
        try {
            //作品与附件在同一事务中：上传失败时不留作品
            Trans.exec(() -> {
                // The inserted entry is used, not the bound parameter, so that its id is the one
                // saved on every child row.
                Hd_ca_sbxx insert = this.hdCasbxxService.insert(sbxx);
                for (TempFile file : files) {
                    //保存文件
                    Sys_file sysFile = new Sys_file();
                    sysFile.setReid(insert.getId());
                    sysFile.setFilename(file.getSubmittedFileName());
                    try {
                        sysFile.setFilepath(saveFile(file));
                    } catch (IOException e) {
                        // The lambda cannot throw checked exceptions, so the IOException is
                        // wrapped. Rethrowing it out of Trans.exec rolls back the entry and all
                        // rows inserted so far.
                        throw Lang.wrapThrow(e);
                    }
                    // The file row is inserted only after saveFile has returned a path. The
                    // attachment row below then reuses that same path as fjurl.
                    fileViService.insert(sysFile);
                    //保存与活动的关联
                    Hd_ca_sbxx_fj fj = new Hd_ca_sbxx_fj();
                    fj.setHdsbid(insert.getId());
                    fj.setFjname(file.getSubmittedFileName());
                    fj.setFjurl(sysFile.getFilepath());
                    this.hdCasbxxFjService.insert(fj);
                }
            });
            return Result.success().addMsg("上传成功！");
        } catch (Exception e) {
            // Any failure inside the transaction, or while wrapping it, is reported as one generic
            // failure message.
            return Result.error().addMsg("上传失败！");
        }

    }
}
