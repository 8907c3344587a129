/*
 * Manages a signed-in user's own submitted works for activities: it shows a page, creates a work
 * with uploaded files, edits it, lists works a page at a time and fetches one work with its
 * attachments. The submitter id comes from the Shiro principal. Edit and listing are limited to
 * works whose hdsbrid matches that id. Uploads go through FileService, keyed by the work's id, in
 * the "/hd/hdwm/" folder. findOne reads attachment rows back from hd_wm_sbxx_fj and splits them
 * into pictures and other files for the page.
 */
package io.v.nutz.hd.controller.wmhd;

import cn.wizzer.framework.base.Result;
import cn.wizzer.framework.base.service.BaseService;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.base.utils.FileService;
import io.v.nutz.hd.models.Hd_wm_sbxx;
import io.v.nutz.hd.services.HdWmLbService;
import io.v.nutz.hd.services.HdWmZplbService;
import io.v.nutz.hd.services.HdWmsbxxService;
import io.v.nutz.hd.services.HdWmsbxxfjService;
import io.v.nutz.util.ShiroUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;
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

/**
 * Every route needs an authenticated Shiro subject, and unless a method says otherwise its result
 * is serialized as full JSON.
 */
@IocBean
@At("/platform/hd/jzghd/sczp")
@Ok("json:full")
@RequiresAuthentication
public class HdJzgAddZpController {
    @Inject
    private BaseService baseService;
    @Inject
    private HdWmsbxxService hdWmsbxxService;
    @Inject
    private HdWmsbxxfjService hdWmsbxxfjService;
    @Inject
    private HdWmLbService hdWmLbService;
    @Inject
    private HdWmZplbService hdWmZplbService;
    /**
     * Stores an upload against a record id and removes a file by its id; doSubmit and doEdit both
     * pass the work's id and the same "/hd/hdwm/" folder.
     */
    @Inject
    private FileService fileService ;

    /**
     * Only renders the page, which loads its data from the JSON routes below; this is the only
     * route here that checks the hd.wmhd.sczp permission.
     */
    @At("")
    @Ok("beetl:/platform/hd/wmhd/zpMange.html")
    @RequiresPermissions("hd.wmhd.sczp")
    public void index() {
    }


    @At
    @AdaptBy(type = UploadAdaptor.class, args = "ioc:fileUpload")
    public Object doSubmit(@Param("data") String data, @Param("file") TempFile[] files){
        try {
            Hd_wm_sbxx sbxx = Json.fromJson(Hd_wm_sbxx.class, data);
            // Submitter and date are set on the server and overwrite whatever the JSON held, so
            // later edits and listings can match the work to this user.
            sbxx.setHdsbrid(ShiroUtil.getPrincipalProperty("id").toString());
            sbxx.setHdsbsj(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            // the work and its files in one transaction: a failed upload leaves no work behind
            Trans.exec(() -> {
                // insert returns the stored entity, whose id exists only after the insert; each
                // upload is attached to that id.
                Hd_wm_sbxx insert = hdWmsbxxService.insert(sbxx);

                for (TempFile file : files) {
                    try {
                        fileService.upload(file, insert.getId(), "/hd/hdwm/");
                    } catch (IOException e) {
                        // The transaction body cannot throw checked exceptions, so the IOException
                        // is wrapped in an unchecked one, which makes Trans.exec roll back the
                        // insert and reach the outer catch.
                        throw Lang.wrapThrow(e);
                    }
                }
            });

            return Result.success().addMsg("上传成功！");
        } catch (Exception e) {

            return Result.error().addMsg("上传失败！");
        }
    }

    @At
    @AdaptBy(type = UploadAdaptor.class, args = "ioc:fileUpload")
    public Object doEdit(@Param("data") String data,String readytodelfile, @Param("file") TempFile[] files){
        try {
            //更新时先更新
            Hd_wm_sbxx sbxx = Json.fromJson(Hd_wm_sbxx.class, data);
            //只能修改自己的投稿，与列表一致
            Hd_wm_sbxx old = hdWmsbxxService.fetch(sbxx.getId());
            // A work that is missing, or that another user submitted, stops here before anything
            // is written.
            if (old == null || !String.valueOf(ShiroUtil.getPrincipalProperty("id")).equals(old.getHdsbrid())) {
                return Result.error().addMsg("无权修改！");
            }
            // updateIgnoreNull leaves a column untouched when its JSON field is absent, so the
            // client may send only the fields it changed.
            hdWmsbxxService.updateIgnoreNull(sbxx);
            //再依次删除（只删本投稿的附件）
            List<String> dellist = Json.fromJsonAsList(String.class, readytodelfile);
            for (String f : dellist) {
                // An id is deleted only if its sys_file row has reid equal to this work's id; an
                // id that belongs to another work gives count 0 and is skipped without an error.
                if (baseService.count("sys_file", Cnd.where("id", "=", f).and("reid", "=", sbxx.getId())) > 0) {
                    fileService.delete(f,null);
                }
            }
            //最后再上传新增的文件
            for (TempFile file : files) {
                fileService.upload(file, sbxx.getId(), "/hd/hdwm/");
            }
            return Result.success().addMsg("修改成功！");
        } catch (Exception e) {
            return Result.error().addMsg("上传失败！");
        }
    }



    @At
    public Object pageData(Integer pageNumber,Integer pageSize,String hdid,String hdlb,String zplb) {
        try {
            StringBuffer sb=new StringBuffer();
            sb.append("SELECT\n" +
                    "\txx.*,\n" +
                    "\tsbr.username AS sbrname,\n" +
                    "\tsbr.loginname,\n" +
                    "\thd.hdname,\n" +
                    "\thd.hdkssj,\n" +
                    "\thd.hdjssj,\n" +
                    "\tdw.name as dwname,\n" +
                    "\tgh.unionname as ghname,\n" +
                    "\thdlb.lname as hdlbname,\n" +
                    "\tzplb.zname as zplbname\n" +
                    "FROM\n" +
                    "\thd_wm_sbxx xx\n" +
                    "\tLEFT JOIN sys_user sbr ON sbr.id = xx.hdsbrid\n" +
                    "\tleft join sys_unit dw on dw.id = sbr.unitid\n" +
                    "\tLEFT JOIN sys_union gh ON gh.id = dw.unionid\n" +
                    "\tLEFT JOIN hd_wm_lb hdlb ON hdlb.lid = xx.hdzplx\n" +
                    "\tLEFT JOIN hd_wm_zplb zplb ON zplb.zid = xx.hdzplx2\n" +
                    "\tleft join hd_wm_xx hd on hd.hdid = xx.hdid\n" +
                    "\twhere 1=1");
            sb.append("\tand xx.hdid in (select hdid from hd_wm_xx where hdtype =1)");
            sb.append("\tand xx.hdsbrid = @userid");
            if(Strings.isNotBlank(hdid))
            {
                sb.append("\tand xx.hdid = @hdid");
            }
            if(Strings.isNotBlank(hdlb))
            {
                sb.append("\tand xx.hdzplx = @hdlb");
            }
            if(Strings.isNotBlank(zplb))
            {
                sb.append("\tand xx.hdzplx2 = @zplb");
            }
            sb.append("\tORDER BY sbr.username,gh.unionname,dw.name");
            //初始化SQL
            Sql sql= Sqls.create(sb.toString());
            sql.setParam("userid",ShiroUtil.getPrincipalProperty("id"));
            sql.setParam("hdid",hdid);
            sql.setParam("hdlb",hdlb);
            sql.setParam("zplb",zplb);
            // listPage runs the named-parameter SQL for the requested page and size and returns a
            // Pagination, which is sent as the result data.
            Pagination pagination=baseService.listPage(pageNumber, pageSize, sql);
            return Result.success().addData(pagination);
        }
        catch (Exception e) {
            e.printStackTrace();
            return Result.error();
        }
    }

    @At
    public Object findOne(String id){
        try {
            Hd_wm_sbxx sbxx = hdWmsbxxService.fetch(id);
            // The work's fields become a map so that attachment lists and choice lists can be
            // added beside them in one response.
            Map<String, Object> map = Lang.obj2map(sbxx);
            List<Record> fjlist = baseService.list(Sqls.create("select * from hd_wm_sbxx_fj where hdsbid = @id").setParam("id", id));
            List<Record> piclist=new ArrayList<>();
            List<Record> vadlist=new ArrayList<>();
            for (Record r : fjlist) {
                String fjurl = r.getString("fjurl");
                // Each attachment record gains status, name, uid and url keys, filled from its own
                // columns.
                r.set("status","success");
                r.set("name",r.getString("fjname"));
                r.set("uid",r.getString("fjid"));
                // The extension check is case-sensitive: "a.png" goes to piclist with a
                // previewPhoto URL, while "a.PNG" or "a.mp4" goes to vadlist with its raw fjurl.
                if(fjurl.endsWith(".jpg")||fjurl.endsWith(".jpeg")||fjurl.endsWith(".bmp")||fjurl.endsWith(".gif")||fjurl.endsWith(".png")){
                    r.set("url","/platform/hd/childhd/sczp/previewPhoto?url="+fjurl);
                    piclist.add(r);
                }else {
                    r.set("url",fjurl);
                    vadlist.add(r);
                }
            }
            map.put("piclist",piclist);
            map.put("vadlist",vadlist);
            //活动类别与作品类别列表
            map.put("hdlblist",hdWmLbService.query(Cnd.where("lhdid","=",sbxx.getHdid())));
            map.put("hdzplblist",hdWmZplbService.query(Cnd.where("zlid","=",sbxx.getHdzplx())));

            return Result.success().addData(map);
        } catch (Exception e) {
            return Result.error();
        }
    }

}
