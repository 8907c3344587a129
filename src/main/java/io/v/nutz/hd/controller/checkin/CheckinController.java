/*
 * Runs the authenticated admin and mobile endpoints for check-in activities: creating, editing,
 * listing and deleting activities, listing users' check-in entries with likes and files, toggling
 * likes, and serving stored images. The activity images are kept as Hd_wm_bgi rows keyed by ihdid.
 * Those rows hold paths returned by saveFile, which uploads to the FTP /common/ folder. Check-in
 * entries live in hd_checkin_content, with their files in the HdCheckinFile table and likes in
 * hd_checkin_zan, all keyed by hdid. The current user's id from the Shiro principal decides
 * authorship, the "mine" filters and which likes count as the caller's own.
 */
package io.v.nutz.hd.controller.checkin;

import cn.hutool.core.util.StrUtil;
import cn.wizzer.framework.base.Result;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.page.Pagination;
import io.v.nutz.hd.models.HdCheckIn;
import io.v.nutz.hd.models.HdCheckinContent;
import io.v.nutz.hd.models.HdCheckinFile;
import io.v.nutz.hd.models.Hd_wm_bgi;
import io.v.nutz.hd.services.CheckinContentService;
import io.v.nutz.base.utils.FileService;
import io.v.nutz.hd.services.CheckinFileService;
import io.v.nutz.hd.services.CheckinService;
import io.v.nutz.hd.services.HdWmBgiService;
import io.v.nutz.util.ShiroUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.boot.starter.ftp.FtpService;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.json.Json;
import org.nutz.lang.Strings;
import org.nutz.lang.random.R;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.AdaptBy;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;
import org.nutz.mvc.upload.TempFile;
import org.nutz.mvc.upload.UploadAdaptor;

@IocBean
@At("/platform/hd/checkinManage")
@RequiresAuthentication
public class CheckinController {
    @Inject
    private FtpService ftpService;
    @Inject
    private CheckinService checkinService;
    @Inject
    private HdWmBgiService hdWmBgiService;
    @Inject
    private CheckinContentService checkinContentService;
    @Inject
    private CheckinFileService checkinFileService;
    @Inject
    private FileService fileService;

    @At("")
    @Ok("beetl:/platform/hd/checkin/checkinManage.html")
    @RequiresPermissions("hd.checkin.manage")
    public void index() {
    }

    @At("/mobileBox")
    @Ok("beetl:/mobile/hd/checkin/mobileBox.html")
    public void mobileBox() {
    }

    @At("/uploadInfo")
    @Ok("beetl:/platform/hd/checkin/uploadInfo.html")
    public void uploadInfo() {
    }

    @At("/summary")
    @Ok("beetl:/platform/hd/checkin/summary.html")
    public void summary() {
    }

    /**
     * Gives the day-precision creation stamp that doAdd writes into hdcjsj, which data later
     * filters with YEAR() and sorts on. The controller owns this single instance, and every doAdd
     * call shares it.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Builds the stored name from a fresh UU32 id plus the submitted extension under /common/.
     * That prefix is the folder getPic accepts. The returned path is built whatever upload
     * returns.
     */
    private String saveFile(TempFile file) throws IOException {
        String rid = R.UU32();
        String suffixName = FilenameUtils.getExtension(file.getSubmittedFileName());
        ftpService.upload("/common/", rid + "." + suffixName, file.getInputStream());
        return "/common/" + rid + "." + suffixName;
    }

    @At
    @Ok("json")
    @AdaptBy(type = UploadAdaptor.class, args = "ioc:fileUpload")
    public Object doAdd(@Param("data") HdCheckIn checkIn, @Param("files") TempFile[] files) {
        try {
            // The creator, the date stamp and the initial false flag are set on the server,
            // overriding any values the client sent in "data".
            checkIn.setHdcjr(ShiroUtil.getPrincipalProperty("id").toString());
            checkIn.setHdcjsj(sdf.format(new Date()));
            checkIn.setHdflag(false);
            // The inserted entity's hdid becomes the parent key for each image row below. An
            // exception part-way leaves the activity and any earlier image rows in place, and
            // returns an error.
            HdCheckIn insert = checkinService.insert(checkIn);
            for (TempFile file : files) {
                Hd_wm_bgi bgi = new Hd_wm_bgi();
                bgi.setIhdid(insert.getHdid());
                bgi.setIurl(saveFile(file));
                hdWmBgiService.insert(bgi);
            }
            return Result.success();
        } catch (Exception e) {
            return Result.error();
        }
    }

    @At
    @Ok("json")
    public Object data(String hdname, Integer hdtype, int pageNumber, int pageSize, Integer year) {
        try {
            // $condition is replaced by the Cnd built below. The LEFT JOIN keeps activities whose
            // creator no longer exists, with a null cjr.
            Sql sql = Sqls.create("SELECT hd.*,u.`username` cjr FROM hd_checkin hd LEFT JOIN sys_user u ON hd.hdcjr = u.`id` $condition");
            Cnd cnd = Cnd.NEW();
            if (Strings.isNotBlank(hdname)) {
                // The where() call starts the clause, so a later year filter is ANDed onto the
                // name filter.
                cnd.where().andLike("hdname", hdname);
            }
            // Filters on the calendar year of the creation date, so a year value returns every
            // activity created that year.
            if (year != null) cnd.and("YEAR(hdcjsj)", "=", year);
            cnd.desc("hdcjsj");
            sql.setCondition(cnd);
            // Sorting newest first is applied before paging, so pageNumber 1 holds the most recent
            // activities.
            return Result.success().addData(checkinService.listPage(pageNumber, pageSize, sql));
        } catch (Exception e) {
            return Result.error();
        }
    }

    @At
    @Ok("json")
    @RequiresPermissions("hd.checkin.manage")
    public Object delete(String hdid) {
        try {
            // 删除原有文件记录
            List<HdCheckinFile> files = checkinFileService.query(
                    Cnd.NEW().and("hdid", "=", hdid)
            );
            // Stored files are removed from FTP first, while their rows still give the URLs.
            // Clearing the rows first would lose those paths.
            files.forEach(item -> {
                ftpService.delete(item.getUrl());
            });
            // Children are cleared before the activity row in a fixed order: file rows, likes,
            // entries, and last the activity itself.
            checkinFileService.clear(Cnd.NEW().and("hdid", "=", hdid));
            // 删除赞
            checkinService.clear("hd_checkin_zan", Cnd.NEW().and("hdid", "=", hdid));
            // 删除打卡信息
            checkinContentService.clear(Cnd.NEW().and("hdid", "=", hdid));
            // 删除活动
            checkinService.clear(Cnd.NEW().and("hdid", "=", hdid));
            return Result.success();
        } catch (Exception e) {
            e.printStackTrace();
            return Result.error();
        }
    }

    @At
    @Ok("json")
    public Object changeStatus(String hdid, Boolean flag) {
        try {
            // The whole entity is fetched and written back, so only hdflag changes, and the rest
            // is saved as it is.
            HdCheckIn checkIn = checkinService.fetch(hdid);
            checkIn.setHdflag(flag);
            checkinService.update(checkIn);
            return Result.success();
        } catch (Exception e) {
            return Result.error();
        }
    }

    @At
    @Ok("json")
    public Object findOne(String hdid) {
        try {
            HdCheckIn checkIn = checkinService.fetch(hdid);
            List<Hd_wm_bgi> bgis = hdWmBgiService.query(Cnd.where("ihdid", "=", hdid));
            checkIn.setBgis(bgis);
            // Only the caller's own entries for this activity are attached, not everyone's.
            List<HdCheckinContent> query = checkinContentService.query(Cnd.NEW().and("hdid", "=", hdid).and("userid", "=", ShiroUtil.getPrincipalProperty("id")));
            // A JSON round-trip turns the entity into a plain map, so that the extra "content" key
            // can sit beside the entity fields in one response object.
            Map<String, Object> map = Json.fromJsonAsMap(Object.class, Json.toJson(checkIn));
            map.put("content", query);
            return Result.success().addData(map);
        } catch (Exception e) {
            return Result.error();
        }
    }

    @At
    @Ok("json")
    public Object getContent(String hdid, String day, Integer pageSize, Integer pageNumber, String active, Boolean order) {
        // Two correlated subqueries give each entry its total like count and the caller's own like
        // id, which is null when the caller has not liked it.
        Sql sql = Sqls.create("select\n" +
                "    con.*,\n" +
                "    u.username,\n" +
                "    u.unitname,\n" +
                "    u.sex,\n" +
                "    (select count(*) from hd_checkin_zan where con.id = contentId) as zan_count,\n" +
                "    (select id from hd_checkin_zan where con.id = contentId and userid = @userid) as zan_id\n" +
                "from\n" +
                "    hd_checkin_content con\n" +
                "    left join `user` u on con.userid = u.id\n" +
                "    $condition\n").setParam("userid", ShiroUtil.getPrincipalProperty("id"));
        Cnd cnd = Cnd.NEW();
        if (StrUtil.isNotBlank(hdid)) cnd.and("con.hdid", "=", hdid);
        // An active value of "0" limits results to entries marked isOpen. "1" limits them to the
        // caller's own entries. Any other value, or none, applies no filter.
        if (StrUtil.isNotBlank(active) && "0".equals(active)) cnd.and("con.isOpen", "=", true);
        if (StrUtil.isNotBlank(active) && "1".equals(active)) cnd.and("con.userid", "=", ShiroUtil.getPrincipalProperty("id"));
        // Passing order=true ranks by like count. Otherwise the newest entries come first.
        if (order != null && order) cnd.desc("zan_count");
        else cnd.desc("con.time");
        sql.setCondition(cnd);
        Pagination pagination = checkinContentService.listPage(pageNumber, pageSize, sql);

        List<Object> list = pagination.getList();
        list.forEach(item -> {
            Map<String, Object> map = (Map<String, Object>)item;
            // Turns the subquery result into a boolean, e.g. a row whose zan_id is null gets
            // me_zan=false.
            map.put("me_zan", map.get("zan_id") != null);
            // Runs one file query per entry on the page, matching both hdid and the entry id.
            List<HdCheckinFile> files = checkinFileService.query(
                    Cnd.NEW().and("hdid", "=", hdid).and("contentId", "=", map.get("id"))
            );
            map.put("files", files);
        });
        pagination.setList(list);
        return Result.success().addData(pagination);
    }

    @At
    @Ok("json")
    @AdaptBy(type = UploadAdaptor.class, args = "ioc:fileUpload")
    public Object doEdit(@Param("..") HdCheckIn checkIn,
    @Param("files") TempFile[] files, String delFilesJson) {
        try {
            checkinService.update(checkIn);
            List<String> uuids = new ArrayList<>();

            List<String> delfiles = new ArrayList<>();
            // New uploads are only ever added here. Removal happens separately, driven by
            // delFilesJson.
            for (TempFile file : files) {
                Hd_wm_bgi bgi = new Hd_wm_bgi();
                bgi.setIhdid(checkIn.getHdid());
                bgi.setIurl(saveFile(file));
                hdWmBgiService.insert(bgi);
            }

            File directory = new File("");
            String courseFile = directory.getCanonicalPath();
            // delFilesJson must be a JSON array of objects. Each "uid" value is the id of an image
            // row to delete, e.g. [{"uid":"a"},{"uid":"b"}] deletes rows a and b.
            List<NutMap> nutMaps = Json.fromJsonAsList(NutMap.class, delFilesJson);
            for (NutMap nutMap : nutMaps) {
                hdWmBgiService.delete(nutMap.getString("uid"));
            }
            return Result.success();
        } catch (Exception e) {
            e.printStackTrace();
            return Result.error();
        }
    }

    @At
    @Ok("json")
    public Object clickZan(String id, String hdid, String contentId, Boolean zan) {
        String r = R.UU32();
        // A false zan deletes the like row whose id is given. A true zan inserts a new row under
        // the freshly generated id r.
        if (!zan) checkinContentService.clear("hd_checkin_zan", Cnd.NEW().and("id", "=", id));
        else {
            checkinContentService.insert("hd_checkin_zan", Chain.make("id", r).add("hdid", hdid).add("contentId", contentId).add("userid", ShiroUtil.getPrincipalProperty("id")));
        }
        // The id is returned in both cases. After a like, the client keeps it and sends it back as
        // id in order to unlike.
        return r;
    }
    @At
    @Ok("void")
    public void getPic(String url, HttpServletRequest request, HttpServletResponse response) throws Exception {
        /**
         * 首先指定响应的返回值是一个图片
         */
        response.setContentType("image/jpeg");
        // 拒绝跳出工作目录的路径
        if (url != null && url.contains("..")) {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        // The empty-path File resolves to the working directory, which is the base that url is
        // taken relative to.
        File directory = new File("");
        String courseFile = directory.getCanonicalPath();
        /**
         * 然后准备一个文件流，读取图片
         */
        File file=new File(courseFile + "/" + url);
        // 只取打卡图片（/common/ 下）
        if (!file.getCanonicalFile().toPath().startsWith(new File(courseFile, "common").toPath())) {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        // The url and its resolved local File are handed to fileService before the file is opened
        // for reading.
        fileService.local(url, file);
        FileInputStream is=new FileInputStream(file);
        ServletOutputStream out=response.getOutputStream();
        /**
         * 准备一个1024byte的缓冲区
         */
        byte[] buffer=new byte[1024];
        int len=0;
        /**
         * 最后开启循环,循环读取图片,进行输出
         */
        while((len=is.read(buffer))!=-1) {
            out.write(buffer, 0, len);
        }
        /**
         * 关闭所有流
         */
        is.close();
        out.flush();
        out.close();
    }
    @At
    @Ok("json")
    @ViReturn
    public Object getUploadInfo(String hdid, Integer pageNumber, Integer pageSize, String year, String unitId, String unionId, String username) {
        Sql sql = Sqls.create("SELECT\n" +
                "\thc.hdname,\n" +
                "\tcon.*,\n" +
                "\tu.username,\n" +
                "\tu.unitname,\n" +
                "\tu.unionname\n" +
                "FROM\n" +
                "\thd_checkin_content con\n" +
                "\tleft join hd_checkin hc on hc.hdid=con.hdid\n" +
                "\tleft join `user` u on u.id = con.userid\n" +
                "$condition\n");
        Cnd cnd = Cnd.NEW();
        if (StrUtil.isNotBlank(hdid)) cnd.and("con.hdid", "=", hdid);
        // Compares the first ten characters of time with the given value, so it must match that
        // prefix exactly, not a year alone.
        if (StrUtil.isNotBlank(year)) cnd.and("left(con.time, 10)", "=", year);
        if (StrUtil.isNotBlank(unitId)) cnd.and("u.unitcode", "=", unitId);
        if (StrUtil.isNotBlank(unionId)) cnd.and("u.unionid", "=", unionId);
        // Matches the name anywhere in username, e.g. "li" matches any name containing "li".
        if (StrUtil.isNotBlank(username)) cnd.and("username", "like", "%" + username + "%");
        cnd.desc("con.time");
        sql.setCondition(cnd);
        Pagination pagination = checkinService.listPage(pageNumber, pageSize, sql);

        List<Record> list = pagination.getList();
        // Attaches each entry's files by its id with a query per row. Unlike getContent, this
        // lookup does not also filter by hdid.
        list.forEach(item -> {
            List<HdCheckinFile> query = checkinFileService.query(Cnd.NEW().and("contentId", "=", item.getString("id")));
            item.put("files", query);
        });
        return pagination;
    }

    @At
    @Ok("json")
    @ViReturn
    public Object getAllActivity() {
        // Returns every activity with no filter or paging.
        return checkinService.query();
    }
}
