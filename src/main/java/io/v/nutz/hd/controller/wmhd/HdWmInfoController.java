/*
 * Serves an authenticated web area for activity submissions: it pages and filters them, returns
 * one submission with its attachments split into pictures and other files, exports an Excel sheet,
 * deletes a submission with its attachment rows, and streams media, thumbnails, FTP downloads and
 * Office-to-PDF previews. Files are fetched through FileService or FtpService into the working
 * directory, and each local path built from a request parameter passes through resolveInBase
 * first. Users without role A06 or sysadmin are limited to their own union in both the page query
 * and the export. The injected DAO and services, the working directory path and the extension sets
 * are shared by all handlers.
 */
package io.v.nutz.hd.controller.wmhd;

import cn.afterturn.easypoi.excel.ExcelExportUtil;
import cn.afterturn.easypoi.excel.entity.ExportParams;
import cn.afterturn.easypoi.excel.entity.enmus.ExcelType;
import cn.afterturn.easypoi.excel.entity.params.ExcelExportEntity;
import cn.wizzer.framework.base.Result;
import cn.wizzer.framework.base.service.BaseService;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.FileService;
import io.v.nutz.base.utils.Office2Pdf;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.hd.models.Hd_wm_sbxx;
import io.v.nutz.hd.services.HdWmLbService;
import io.v.nutz.hd.services.HdWmZplbService;
import io.v.nutz.hd.services.HdWmsbxxService;
import io.v.nutz.hd.services.HdWmsbxxfjService;
import io.v.nutz.sys.models.Sys_file;
import io.v.nutz.util.ShiroUtil;
import io.v.nutz.util.ViTool;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.util.IOUtils;
import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.boot.starter.ftp.FtpService;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Lang;
import org.nutz.lang.Strings;
import org.nutz.lang.random.R;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.POST;

@IocBean
@At("/platform/hd/wmhd")
public class HdWmInfoController {
    @Inject
    private Dao dao;

    @Inject
    private BaseService baseService;

    @Inject
    private HdWmLbService hdWmLbService;

    @Inject
    private HdWmZplbService hdWmZplbService;

    @Inject
    private HdWmsbxxService hdWmsbxxService;

    @Inject
    private HdWmsbxxfjService hdWmsbxxfjService;


    /**
     * Thumbnail cache directory, relative to path; getNewImg writes here once and serves the
     * cached file afterwards.
     */
    private static final String imgnewdir = "upload/hd/hdwm/new/";
    /**
     * Working directory resolved once at construction; getCanonicalPath throws IOException, which
     * is why the constructor declares it.
     */
    private String path = new File("").getCanonicalPath();

    /**
     * The three extension lists are matched case-sensitively against the text after the last dot,
     * so "JPG" or "MP4" match none of them.
     */
    private final String[] imgtype = new String[]{"gif", "jpg", "png", "jpeg"};
    private final String[] videotype = new String[]{"flv", "swf", "mkv", "avi", "rm", "rmvb", "wmv", "mp4", "mov", "mpg", "mpeg"};
    private final String[] audiotype = new String[]{"mp3", "wma", "flac", "wav", "m4a", "amr", "au"};

    private Set<String> imgSet = new HashSet<>(Arrays.asList(imgtype));
    private Set<String> videoSet = new HashSet<>(Arrays.asList(videotype));
    private Set<String> audioSet = new HashSet<>(Arrays.asList(audiotype));

    public HdWmInfoController() throws IOException {
    }

    /**
     * Joins base and relative with a slash, canonicalizes both, and rejects the result unless it
     * lies under the canonical base; the joined, non-canonical string is returned. Example: base
     * /srv/app and relative ../etc/x canonicalize to /srv/etc/x, which does not start with
     * /srv/app, so IOException is thrown. Path.startsWith compares whole name elements, so
     * /srv/application is not treated as inside /srv/app.
     */
    private String resolveInBase(String base, String relative) throws IOException {
        String target = base + "/" + relative;
        File root = new File(base).getCanonicalFile();
        if (!new File(target).getCanonicalFile().toPath().startsWith(root.toPath())) {
            throw new IOException("Invalid file path: " + relative);
        }
        return target;
    }

    /**
     * Only renders the page view; viewing it needs permission hd.wmhd.zpxx1 while the data
     * endpoints below need just authentication.
     */
    @At("")
    @Ok("beetl:/platform/hd/wmhd/sbxxyl.html")
    @RequiresPermissions("hd.wmhd.zpxx1")
    public void index() {

    }

    @Inject
    private FtpService ftpService;

    @Inject
    private FileService fileService;


    /**
     * 获取视频文件以二进制流返回前端
     *
     * @param request
     * @param response
     * @param filepath 文件路径
     */
    @At("/getVideo")
    @Ok("void")
    @RequiresAuthentication
    public void getVideo(HttpServletRequest request, HttpServletResponse response, String filepath) {
        try {

            // resolveInBase rejects a filepath that escapes the working directory before
            // FileService is handed the local target, and the File it returns is what gets
            // streamed.
            File file = fileService.local(filepath, new File(resolveInBase(path, filepath)));
            FileInputStream fileInputStream = new FileInputStream(file);

            // Extension is everything after the last dot; with no dot, lastIndexOf gives -1 and
            // the whole path becomes the extension.
            String filetype = filepath.substring(filepath.lastIndexOf(".") + 1, filepath.length());

            // Images and unknown extensions are sent whole with no extra headers; video and audio
            // both get a video/mp4 type and range support.
            if (!imgSet.contains(filetype)) {
                if (videoSet.contains(filetype) || audioSet.contains(filetype)) {
                    response.addHeader("Content-Type", "video/mp4;charset=UTF_8");
                    response.addHeader("Accept-Ranges", "bytes");
                    // Only the start offset of the Range header is read and the end is ignored.
                    // Example: "bytes=100-" on a 1000-byte file gives Content-Length 900, status
                    // 206, Content-Range "bytes 100-999/1000", and 100 bytes skipped. A start of 0
                    // keeps status 200, and a header without "bytes=" or "-" makes parseLong
                    // throw.
                    if (request.getHeader("Range") != null) {
                        String range = StringUtils.substringBetween(request.getHeader("Range"), "bytes=", "-");
                        long start = Long.parseLong(range);
                        response.setHeader("Content-Length", String.valueOf(file.length() - start));
                        if (start != 0) {
                            response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
                            response.setHeader("Content-Range", "bytes " + start + "-" + String.valueOf(file.length() - 1) + "/" + String.valueOf(file.length()));
                            fileInputStream.skip(start);
                        }
                    }
                }
            }

            // Copies from the current stream position to the end, so after a skip only the tail of
            // the file is sent.
            IOUtils.copy(fileInputStream, response.getOutputStream());
            IOUtils.closeQuietly(fileInputStream);
            IOUtils.closeQuietly(response.getOutputStream());
            response.flushBuffer();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取缩略图片以二进制流返回前端
     *
     * @param response
     * @param filepath 文件路径
     */
    @At("/getNewImg")
    @Ok("void")
    @RequiresAuthentication
    public void getNewImg(HttpServletResponse response, String filepath) throws IOException {

        // The extension doubles as the ImageIO format name when the thumbnail is written back.
        final String imgformat = filepath.substring(filepath.lastIndexOf(".") + 1, filepath.length());
        // Finds the first slash at or after index 14 and keeps what follows. Example:
        // "/upload/hd/abc/2020/x.jpg" has its slash at 14, giving "2020/x.jpg" under the thumbnail
        // directory; with no such slash, i is -1 and the whole path is kept.
        int i = filepath.indexOf("/", 14);
        String filename = filepath.substring(i + 1, filepath.length());
        final String fromPic = resolveInBase(path, filepath);
        final String toPic = resolveInBase(path, imgnewdir + filename);

        // The thumbnail is built only when missing, so an existing one is never refreshed; scale 1
        // keeps the dimensions while quality 0.25 shrinks the file.
        if (!new File(toPic).exists()) {
            new File(toPic).getParentFile().mkdirs();
            fileService.local(filepath, new File(fromPic));
            Thumbnails.of(fromPic).scale(1f).outputQuality(0.25f).toFile(toPic);
        }

        File tofile = new File(toPic);
        BufferedImage img;
        try (FileInputStream fileInputStream = new FileInputStream(tofile)) {
            img = ImageIO.read(fileInputStream);
        }
        // ImageIO.read returns null when no reader recognizes the file, in which case nothing is
        // written.
        if (img != null) {
            ImageIO.write(img, imgformat, response.getOutputStream());
        }
    }


    /**
     * 分页查询
     *
     * @param unit           单位ID
     * @param pageNumber     页码
     * @param pageSize       每页记录数
     * @param searchName     搜索字段名
     * @param searchKeyword  搜索关键字
     * @param hdid           活动ID
     * @param hdlb           活动类别ID
     * @param zplb           照片类别ID
     * @param year           年份
     * @return
     */
    @At("/pageData")
    @Ok("json")
    @RequiresAuthentication
    public Object pageData(String union, String unit, Integer pageNumber,
                           Integer pageSize, String searchName,
                           String searchKeyword, String hdid,
                           String hdlb, String zplb, String year) {
        try {
            // "where 1=1" lets every optional filter below be appended uniformly with AND.
            StringBuffer sbsql = new StringBuffer();
            sbsql.append("SELECT\n" +
                    "\txx.id,\n" +
                    "\txx.hdsbsj,\n" +
                    "\txx.hdsbzpzt,\n" +
                    "\txx.hdsbzpms,\n" +
                    "\txx.hdzplx,\n" +
                    "\txx.hdid,\n" +
                    "\tu.username,\n" +
                    "\tu.loginname,\n" +
                    "\tu.mobile,\n" +
                    "\tn.NAME AS 'dwname',\n" +
                    "\tgh.unionname AS 'ghname',\n" +
                    "\thdlb.lname as hdlbname,\n" +
                    "\tzplb.zname as zplbname\n" +
                    "FROM\n" +
                    "\thd_wm_sbxx xx\n" +
                    "\tLEFT JOIN hd_wm_lb hdlb ON hdlb.lid = xx.hdzplx\n" +
                    "\tLEFT JOIN hd_wm_zplb zplb ON zplb.zid = xx.hdzplx2\n" +
                    "\tLEFT JOIN sys_user u ON u.id = xx.hdsbrid\n" +
                    "\tLEFT JOIN sys_unit n ON n.id = u.unitid\n" +
                    "\tLEFT JOIN sys_union gh ON gh.id = n.unionid where 1=1");


            // 非全宣系统管理员只能查看自己的工会的投稿信息
            if(!ShiroUtil.hasRole("A06") && !ShiroUtil.hasRole("sysadmin")){
                // The subquery limits rows to the union of the current user, bound through
                // @cuserid.
                sbsql.append("\tAND gh.id IN (\n" +
                        "\tSELECT\n" +
                        "\t\tgh.id \n" +
                        "\tFROM\n" +
                        "\t\tsys_user u\n" +
                        "\t\tLEFT JOIN sys_unit n ON n.id = u.unitid\n" +
                        "\tLEFT JOIN sys_union gh ON gh.id = n.unionid where u.id = @cuserid)");
            }

            // Each filter is appended only for a non-blank value, so blank parameters widen the
            // result instead of matching empty values.
            if (Strings.isNotBlank(union)) {
                sbsql.append(" AND n.unionid = @union");
            }
            if (Strings.isNotBlank(unit)) {
                sbsql.append(" AND n.id = @unit");
            }

            // 字段名只允许列名字符，关键字作为参数绑定
            if (Strings.isNotBlank(searchName) && searchName.matches("[\\w.]+") && Strings.isNotBlank(searchKeyword)) {
                // searchName is pasted into the SQL as a column name, so it must match [\w.]+ such
                // as "u.username"; the keyword is bound as a parameter. A name failing the pattern
                // drops the keyword filter without an error.
                sbsql.append("\tand " + searchName + " like @searchKeyword");
            }
            if (Strings.isNotBlank(hdid)) {
                sbsql.append("\tand xx.hdid = @hdid");
            }
            if (Strings.isNotBlank(hdlb)) {
                sbsql.append("\tand xx.hdzplx = @hdzplx");
            }
            if (Strings.isNotBlank(zplb)) {
                sbsql.append("\tand xx.hdzplx2 = @hdzplx2");
            }
            if (Strings.isNotBlank(year)) {
                sbsql.append("\tand YEAR(xx.hdsbsj) = @year");
            }

            sbsql.append("\tORDER BY xx.hdsbsj desc,gh.unionname,n.name,u.username,xx.hdzplx");

            // Every parameter is set whether or not its clause was appended; the keyword is
            // wrapped in % for a contains match.
            Sql sql = Sqls.create(sbsql.toString());
            sql.setParam("union", union);
            sql.setParam("unit", unit);
            sql.setParam("searchKeyword", "%" + searchKeyword + "%");
            sql.setParam("hdid", hdid);
            sql.setParam("hdzplx", hdlb);
            sql.setParam("hdzplx2", zplb);
            sql.setParam("cuserid",ShiroUtil.getPrincipalProperty("id"));
            sql.setParam("year",year);

            // Paging and counting are left to listPage with the assembled Sql.
            Pagination pagination = hdWmsbxxfjService.listPage(pageNumber, pageSize, sql);
            return Result.success().addData(pagination);
        } catch (Exception e) {
            return Result.error();
        }
    }


    /**
     * 根据id查询附件信息
     *
     * @param id
     * @return
     */
    @At("/findOneById")
    @Ok("json:full")
    @RequiresAuthentication
    public Object findOneById(String id) {
        try {
            // Attachments are sys_file rows whose reid holds the submission id.
            List<Record> fjList = baseService.dao().query("sys_file", Cnd.where("reid", "=", id));
            return Result.success().addData(fjList);
        } catch (Exception e) {
            return Result.error();
        }
    }

    /**
     * 批量导出投稿信息至Excel
     *
     * @param response
     * @param hdid     活动ID
     */
    @At("/exportExcel")
    @Ok("void")
    @RequiresAuthentication
    public void exportExcel(HttpServletResponse response, String hdid, String hdname) {
        // 查询参数定义
        Sql sql = Sqls.create("SELECT\n" +
                "\txx.id,\n" +
                "\txx.hdsbzpzt,\n" +
                "\txx.hdzplx,\n" +
                "\tu.username,\n" +
                "\tu.loginname,\n" +
                "\tn.NAME AS dwname,\n" +
                "\tgh.unionname AS ghname,\n" +
                "\thd.hdname as hdname,\n" +
                "\thdlb.lname as hdlbname,\n" +
                "\tzplb.zname as zplbname\n" +
                "FROM\n" +
                "\thd_wm_sbxx xx\n" +
                "\tLEFT JOIN hd_wm_xx hd ON hd.hdid = xx.hdid\n" +
                "\tLEFT JOIN hd_wm_lb hdlb ON hdlb.lid = xx.hdzplx\n" +
                "\tLEFT JOIN hd_wm_zplb zplb ON zplb.zid = xx.hdzplx2\n" +
                "\tLEFT JOIN sys_user u ON u.id = xx.hdsbrid\n" +
                "\tLEFT JOIN sys_unit n ON n.id = u.unitid\n" +
                "\tLEFT JOIN sys_union gh ON gh.id = n.unionid\n" +
                "$condition\n");
        Cnd cnd = Cnd.NEW();
        // andEX adds the hdid condition only for a non-empty value, so a blank hdid exports every
        // activity the user may see.
        cnd.andEX("xx.hdid", "=", hdid);

        // Admins get no extra restriction; others are limited through Vi.getUnionId rather than
        // the user subquery used in pageData.
        if (ShiroUtil.hasRole("A06") || ShiroUtil.hasRole("sysadmin")) {

        } else {
            // 只导出所属工会的文件（与列表一致）
            cnd.and("gh.id", "=", Vi.getUnionId());
        }
        // Same ordering as the page list minus the submission date.
        cnd.asc("gh.unionname").asc("n.name").asc("u.username").asc("xx.hdzplx");
        sql.setCondition(cnd);
        List<NutMap> list = hdWmsbxxService.listMap(sql);
        // Only these five columns are exported; each key must equal a column alias in the query,
        // and the other selected columns are ignored.
        List<ExcelExportEntity> exportEntities = new ArrayList<>();
        exportEntities.add(new ExcelExportEntity("姓名", "username", 20));
        exportEntities.add(new ExcelExportEntity("工号", "loginname", 20));
        exportEntities.add(new ExcelExportEntity("单位", "dwname", 20));
        exportEntities.add(new ExcelExportEntity("部门工会", "ghname", 20));
        exportEntities.add(new ExcelExportEntity("活动类别", "hdlbname", 20));

        try {
            ExportParams exportParams = new ExportParams();
            exportParams.setType(ExcelType.XSSF);
            // Download headers are set with hdname as the file name before the workbook is built,
            // so a later failure still leaves an attachment response behind.
            ViTool.excelResponse(response, hdname + ".xlsx");
            Workbook workbook = ExcelExportUtil.exportExcel(exportParams, exportEntities, list);
            workbook.write(response.getOutputStream());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reinterprets the platform-default bytes of fileName as ISO-8859-1 so non-Latin names reach
     * the header byte for byte, then marks the response as an uncached attachment.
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

    /**
     * 下载文件
     *
     * @param filepath 下载路径
     * @param filename 文件名称
     */
    @At("/downLoad")
    @Ok("void")
    @RequiresAuthentication
    public void download(String filepath, String filename, String username, HttpServletResponse response) {
        try {
            // 只下载活动的文件：/hd/ 下的投稿、/common/ 下的打卡图片、根目录下的手机端投稿
            String target = FilenameUtils.normalize(filepath, true);
            if (target == null || !target.startsWith("/hd/") && !target.startsWith("/common/") && target.lastIndexOf('/') != 0) {
                return;
            }
            response.setContentType("application/octet-stream");
            // The UTF-8 bytes of the name are carried through an ISO-8859-1 string so the header
            // holds them unchanged.
            response.setHeader("Content-Disposition", "attachment;filename=" + new String(filename.getBytes("utf-8"), "ISO8859-1"));
            ftpService.download(target, response.getOutputStream());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 预览投稿相关文档
     *
     * @param fjurl
     * @param request
     * @param response
     * @throws Exception
     */
    @At("/YlDoc")
    @Ok("void")
    @RequiresAuthentication
    public void viewFJ(String fjurl, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Declared outside the try so the finally block can remove the generated PDF.
        String destFile = "";
        try{
            String rootPath = new File("").getCanonicalPath();
            // The FTP path is mirrored under the working directory, after resolveInBase checks it
            // stays inside.
            String sourceFile = resolveInBase(rootPath, fjurl);
            new File(sourceFile).getParentFile().mkdirs();
            ftpService.download(fjurl, new FileOutputStream(sourceFile));

            // A random UU32 name keeps concurrent previews from overwriting each other's PDF.
            destFile = rootPath + "/upload/pdf/" + R.UU32() + ".pdf";
            boolean b = Office2Pdf.officeToPDF(sourceFile, destFile);
            // When conversion fails nothing is written, leaving an empty response.
            if(b){
                FileInputStream is = new FileInputStream(new File(destFile));
                ServletOutputStream out = response.getOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                is.close();
                out.flush();
                out.close();
            }
            // The downloaded source is removed only on this normal path, while the PDF is removed
            // in finally whatever happens.
            File file = new File(sourceFile);
            if(file.exists()) {
                file.delete();
            }

        }catch (IOException e) {
            e.printStackTrace();
        } finally {
            File file = new File(destFile);
            if(file.exists()){
                file.delete();
            }
        }
    }

    /**
     * 活动下拉选
     */
    @At
    @Ok("json:full")
    @RequiresAuthentication
    public Object initHdxxlist() {
        try {
            // Loads activities with hdtype 1, newest first, with their creation year as an extra
            // column.
            List<Record> list = hdWmsbxxService.list(Sqls.create("select *,year(hdcjsj) year from hd_wm_xx where hdtype=1 order by hdcjsj desc"));
            List<Map<String, Object>> result = new ArrayList<>();

            // groupingBy collects into a HashMap, so year order in the result is not guaranteed,
            // while records inside each year keep the query's newest-first order.
            Map<Integer, List<Record>> listMap = list.stream().collect(Collectors.groupingBy(v -> v.getInt("year")));

            listMap.forEach((k, v) -> {
                List<Map<String, Object>> children = new ArrayList<>();
                v.forEach(x -> {
                    // Map.of rejects null values, so a null hdid or hdname throws and the whole
                    // call returns Result.error.
                    children.add(Map.of("value", x.getString("hdid"), "label", x.getString("hdname")));
                });
                // Builds a two-level tree: a year node whose value and label are both the year,
                // with its activities as children.
                Map<String, Object> parent = Map.of("value", k, "label", k, "children", children);
                result.add(parent);
            });

            return Result.success().addData(result);
        } catch (Exception e) {
            return Result.error();
        }
    }

    /**
     * 根据投稿ID查作品信息
     *
     * @param id 投稿ID
     */
    @At
    @Ok("json:full")
    @RequiresAuthentication
    public Object findOne(String id) {
        try {
            // A missing id leads to an exception, at the latest when sbxx is dereferenced below,
            // and so to Result.error.
            final Hd_wm_sbxx sbxx = hdWmsbxxService.fetch(id);
            Map<String, Object> map = Lang.obj2map(sbxx);

            //通过投稿ID获取关联附件信息
            List<Record> fjList = baseService.dao().query("sys_file", Cnd.where("reid", "=", id));
            List<Record> piclist = new ArrayList<>();
            List<Record> vadlist = new ArrayList<>();

            // Extension checks are case-sensitive: "x.JPG" lands in vadlist. Each record gets
            // status, name, uid and url fields, with uid set to reid so all attachments of one
            // submission share it; a null filepath throws.
            for (Record r : fjList) {
                String fjurl = r.getString("filepath");
                r.set("status", "success");
                r.set("name", r.getString("filename"));
                r.set("uid", r.getString("reid"));
                if (fjurl.endsWith(".jpg") || fjurl.endsWith(".jpeg") || fjurl.endsWith(".bmp") || fjurl.endsWith(".gif") || fjurl.endsWith(".png")) {
                    r.set("url", fjurl);
                    piclist.add(r);
                } else {
                    r.set("url", fjurl);
                    vadlist.add(r);
                }
            }

            map.put("piclist", piclist);
            map.put("vadlist", vadlist);
            // Category choices are the categories of this activity and the subcategories of the
            // submission's own category hdzplx.
            map.put("hdlblist", hdWmLbService.query(Cnd.where("lhdid", "=", sbxx.getHdid())));
            map.put("hdzplblist", hdWmZplbService.query(Cnd.where("zlid", "=", sbxx.getHdzplx())));
            return Result.success().addData(map);
        } catch (Exception e) {
            return Result.error();
        }
    }

    /**
     * 删除投稿信息
     *
     * @param id 投稿信息ID
     */
    @At
    @POST
    @ViReturn
    @Ok("json:full")
    @RequiresAuthentication
    @RequiresPermissions("hd.wmhd.zpxx1")
    public Object doDelete(String id) {
        // Deletes the submission row and then its attachment rows; stored files are not touched
        // here, and the null return leaves the response to the annotations.
        dao.clear(Hd_wm_sbxx.class, Cnd.where("id", "=", id));
        dao.clear(Sys_file.class, Cnd.where("reid", "=", id));
        return null;
    }

}
