/*
 * Administers activities (hd_wm_xx) and the two levels nested under them: categories (hd_wm_lb),
 * linked by lhdid, and work types (hd_wm_zplb), linked by zlid. doAdd and doEdit receive the whole
 * tree as one object and write it in one transaction, numbering siblings by their list position.
 * findOne rebuilds the same tree, ordered by those numbers. data lists activities a page at a time
 * by type, name and year, and changeStatus sets hdflag. delete removes an activity with its
 * categories, work types, submitted works and their attachment files, deleting children before
 * parents.
 */
package io.v.nutz.hd.controller.wmhd;

import cn.wizzer.framework.base.Result;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.FileService;
import io.v.nutz.hd.models.Hd_wm_lb;
import io.v.nutz.hd.models.Hd_wm_xx;
import io.v.nutz.hd.models.Hd_wm_zplb;
import io.v.nutz.hd.services.HdWmBgiService;
import io.v.nutz.hd.services.HdWmLbService;
import io.v.nutz.hd.services.HdWmZplbService;
import io.v.nutz.hd.services.HdWmsbxxService;
import io.v.nutz.hd.services.HdWmsbxxfjService;
import io.v.nutz.hd.services.HdWmxxService;
import io.v.nutz.util.ShiroUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.boot.starter.ftp.FtpService;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;
import org.nutz.trans.Trans;

/**
 * JSON output is set on each method. Only index checks a permission, and only doAdd and doEdit
 * require authentication.
 */
@IocBean
@At("/platform/hd/wmhdMange")
public class HdMangeController {
    @Inject
    private HdWmxxService hdWmxxService;
    @Inject
    private HdWmsbxxService hdWmsbxxService;
    @Inject
    private HdWmsbxxfjService hdWmsbxxfjService;
    @Inject
    private HdWmBgiService hdWmBgiService;
    @Inject
    private FileService fileService;

    @At("")
    @Ok("beetl:/platform/hd/wmhd/hdMange.html")
    @RequiresPermissions("hd.wmhd.hdmange")
    public void index() {
    }

    @At
    @Ok("beetl:/platform/hd/wmhd/mobileBox.html")
    public void mobileBox() {

    }
    /**
     * One formatter held by the controller; doAdd uses it for the day-only creation date.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    @Inject
    private HdWmLbService hdWmLbService;
    @Inject
    private HdWmZplbService hdWmZplbService;
    @Inject
    private FtpService ftpService;
    @At
    @Ok("json")
    @ViReturn
    @RequiresAuthentication
    public Object doAdd(@Param("hdxx") Hd_wm_xx hdWmXx)
    {
        Trans.exec(() -> {
            hdWmXx.setHdcjr(ShiroUtil.getPrincipalProperty("id").toString());
            hdWmXx.setHdcjsj(sdf.format(new Date()));
            hdWmXx.setHdflag(false);
            //先插入活动大类,以获取Id
            Hd_wm_xx insert = hdWmxxService.insert(hdWmXx);
            //再插入活动子类
            List<Hd_wm_lb> lbs=hdWmXx.getLbs();
            for (int i = 0; i < lbs.size(); i++) {
                lbs.get(i).setLhdid(insert.getHdid());
                // Positions start at 1 in list order: three categories get llocation 1, 2 and 3,
                // and findOne sorts by these values.
                lbs.get(i).setLlocation(i+1);
                Hd_wm_lb hdWmLb = hdWmLbService.insert(lbs.get(i));
                //再插入坐拍类型
                List<Hd_wm_zplb> zplbs = lbs.get(i).getZplbs();
                for (int j = 0; j < zplbs.size(); j++) {
                    zplbs.get(j).setZlid(hdWmLb.getLid());
                    zplbs.get(j).setZlocation(j+1);
                    hdWmZplbService.insert(zplbs.get(j));
                }
            }
        });
        return null;
    }
    @At
    @Ok("json")
    public Object data(String hdname,Integer hdtype,int pageNumber,int pageSize,Integer year) {
        try {
            Sql sql = Sqls.create("SELECT hd.*,u.`username` cjr FROM hd_wm_xx hd LEFT JOIN sys_user u ON hd.hdcjr = u.`id` $condition");
            Cnd cnd=Cnd.NEW();
            cnd.and("hdtype","=",hdtype);
            if(Strings.isNotBlank(hdname)) {
                cnd.where().andLike("hdname", hdname);
            }
            if(year != null) {
                cnd.and("YEAR(hdcjsj)","=",year);
            }
            cnd.desc("hdcjsj");
            sql.setCondition(cnd);
            return Result.success().addData(hdWmxxService.listPage(pageNumber, pageSize, sql));
        }
        catch (Exception e) {
            return Result.error();
        }
    }

    @At
    @Ok("json")
    public Object delete(String hdid){
        try {
            // Paths in fjurl are resolved against the process working directory, which is the
            // canonical path of an empty File.
            String path = new File("").getCanonicalPath();

            //先删除坐拍类型
            hdWmZplbService.execute(Sqls.create("DELETE FROM `hd_wm_zplb` WHERE zlid IN (SELECT lb.`lid` FROM hd_wm_lb lb WHERE lb.`lhdid`=@hdid)").setParam("hdid",hdid));
            //再删除活动类别
            hdWmLbService.clear(Cnd.where("lhdid", "=", hdid));
            //去掉所有附件
            List<Record> list = hdWmsbxxfjService.list(Sqls.create("SELECT fj.`fjurl` FROM hd_wm_sbxx_fj fj WHERE fj.`hdsbid` IN (SELECT sb.`id` FROM `hd_wm_sbxx` sb WHERE sb.`hdid`=@hdid)").setParam("hdid", hdid));
            for (Record record : list) {
                File file = new File(path+"/"+record.getString("fjurl"));
                if(file.exists() && file.isFile()){
                    file.delete();
                }
            }

            // Attachment rows are found through the works' hdid, so they must go before the works
            // themselves.
            hdWmsbxxfjService.execute(Sqls.create("DELETE FROM `hd_wm_sbxx_fj` WHERE `hdsbid` IN (SELECT sb.`id` FROM `hd_wm_sbxx` sb WHERE sb.`hdid`=@hdid)").setParam("hdid", hdid));
            //再删除申报信息
            hdWmsbxxService.execute(Sqls.create("DELETE FROM `hd_wm_sbxx` WHERE `hdid`=@hdid").setParam("hdid", hdid));

            //最后删除活动大类
            hdWmxxService.delete(hdid);
            return Result.success();
        }
        catch (Exception e) {
            e.printStackTrace();
            return Result.error();
        }
    }

    @At
    @Ok("json")
    public Object changeStatus(String hdid, Boolean flag) {
        try {
            Hd_wm_xx hdWmXx = hdWmxxService.fetch(hdid);
            hdWmXx.setHdflag(flag);
            hdWmxxService.update(hdWmXx);
            return Result.success();
        }
        catch (Exception e) {
            return Result.error();
        }
    }

    @At
    @Ok("json")
    public Object findOne(String hdid) {

        try {
            Hd_wm_xx hdWmXx = hdWmxxService.fetch(hdid);
            // Categories, and the work types of each one, are read sorted by their stored
            // position, the same numbering that doAdd and doEdit assign.
            List<Hd_wm_lb> lbs = hdWmLbService.query(Cnd.where("lhdid", "=", hdid).asc("llocation"));
            for (Hd_wm_lb lb : lbs) {
                lb.setZplbs(hdWmZplbService.query(Cnd.where("zlid","=",lb.getLid()).asc("zlocation")));
            }
            hdWmXx.setLbs(lbs);
            return Result.success().addData(hdWmXx);
        }
        catch (Exception e) {
            return Result.error();
        }
    }
    @At
    @Ok("json")
    @RequiresAuthentication
    @ViReturn
    public Object doEdit(@Param("hdxx") Hd_wm_xx hdWmXx){
        Trans.exec(() -> {
            hdWmxxService.update(hdWmXx);
            List<String> lbids=new ArrayList<>();
            List<String> zpLbids=new ArrayList<>();
            List<Hd_wm_lb> lbs = hdWmXx.getLbs();
            for (int i = 0; i < lbs.size(); i++) {
                //获取子孙坐拍类型Id，清理垃圾zp类型
                List<Hd_wm_zplb> zplbs = lbs.get(i).getZplbs();
                for (int j = 0; j < zplbs.size(); j++) {
                    // zpLbids is shared across the whole loop, so the clear for a category keeps
                    // any work-type id seen in this or an earlier category. Entries without a zid
                    // are new and are inserted later.
                    if(Strings.isNotBlank(zplbs.get(j).getZid())){
                        zpLbids.add(zplbs.get(j).getZid());
                    }
                }

                //Id不为空时记录Id
                if(Strings.isNotBlank(lbs.get(i).getLid())) {
                    lbids.add(lbs.get(i).getLid());
                    //有修改时，先去除没选上的zp类型
                    Cnd cnd = Cnd.NEW();
                    // With no ids collected, the not-in test is left out, and the clear removes
                    // every work type of that category.
                    if(zpLbids.size()>0){
                        cnd.where().andNotInStrList("zid",zpLbids);
                    }
                    cnd.and("zlid", "=", lbs.get(i).getLid());
                    // Only categories that already have a lid get this clear; a new category has
                    // no stored work types yet.
                    hdWmZplbService.clear(cnd);

                }

            }

            //去除没选上的活动类别
            Cnd cnd=Cnd.NEW();
            // With no existing category ids, every category of the activity is cleared before the
            // submitted ones are inserted.
            if(lbids.size()>0){
                cnd.where().andNotInStrList("lid",lbids);
            }
            cnd.and("lhdid","=",hdWmXx.getHdid());
            hdWmLbService.clear(cnd);


            //保存子类坐拍类型
            for (int i = 0; i < lbs.size(); i++) {
                lbs.get(i).setLhdid(hdWmXx.getHdid());
                lbs.get(i).setLlocation(i + 1);
                // insertOrUpdate returns the entity with its lid, new or existing, and that lid
                // becomes zlid of its work types; a newly added second category, for example, gets
                // llocation 2 and a fresh lid.
                Hd_wm_lb hdWmLb = hdWmLbService.insertOrUpdate(lbs.get(i));
                //再插入/更新坐拍类型
                List<Hd_wm_zplb> zplbs = lbs.get(i).getZplbs();
                for (int j = 0; j < zplbs.size(); j++) {
                    zplbs.get(j).setZlid(hdWmLb.getLid());
                    zplbs.get(j).setZlocation(j + 1);
                    hdWmZplbService.insertOrUpdate(zplbs.get(j));
                }
            }

        });
        return null;
    }
}
