/*
 * Serves the history query for union assessments. pageData lists assessment records at state 3
 * together with their indicator set's year and the summed standard score. getData returns one
 * indicator set with each standard's self-assessment and school-union review attached. Users
 * without the sysadmin or A06 role are held to their own union in both methods. getAgenda supplies
 * a to-do entry for the school-union review page, counting the records that wait at state 2.
 */
package io.v.nutz.ghkh.controller;

import cn.wizzer.framework.base.Result;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.ghkh.model.Kh_record;
import io.v.nutz.ghkh.model.Kh_xghsh;
import io.v.nutz.ghkh.model.Kh_zb;
import io.v.nutz.ghkh.model.Kh_zp;
import io.v.nutz.ghkh.service.KhXghshService;
import io.v.nutz.ghkh.service.KhZbService;
import io.v.nutz.ghkh.service.KhzpService;
import io.v.nutz.service.ViService;
import io.v.nutz.util.ShiroUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@At("/platform/ghkh/lssjcx")
@Ok("json")
@IocBean
@RequiresAuthentication
public class GhkhLssjcxController {
    @Inject
    private KhzpService khzpService;
    @Inject
    private KhXghshService khXghshService;
    @Inject("Kh_record")
    private ViService<Kh_record> kh_recordViService;
    @Inject
    private Vi vi;
    @Inject
    private KhZbService khZbService;

    @RequiresPermissions("ghkh.lssjcx")
    @At("")
    @Ok("beetl:/platform/ghkh/lssjcx.html")
    public void index() {

    }

    @At
    @ViReturn
    public Object pageData(String annual, String unitId, String unionId, int pageNumber, int pageSize) {
        Cnd cnd = Cnd.NEW();
        // The bzf subquery sums the score of every kh_bz row whose kh_nr belongs to the record's
        // indicator set, giving that set's total standard score beside each record.
        Sql sql = Sqls.create("SELECT\n" +
                "\tre.*,\n" +
                "\tzb.assessment,\n" +
                "\tzb.annual,\n" +
                "\tun.unionname,\n" +
                "\tun.unioncode,\n" +
                "\t(\n" +
                "\tSELECT\n" +
                "\t\tsum( score )\n" +
                "\tFROM\n" +
                "\t\tkh_bz\n" +
                "\tWHERE\n" +
                "\tnr_id IN ( SELECT id FROM kh_nr WHERE zb_id = zb.id )) bzf\n" +
                "FROM\n" +
                "\tkh_record re\n" +
                "\tLEFT JOIN kh_zb zb ON re.zb_id = zb.id\n" +
                "\tLEFT JOIN sys_union un ON re.union_id = un.id $condition\n");
        // State 3 is what marking in the review controller writes after storing the school-union
        // score, so only reviewed records are listed here.
        cnd.and("re.state", "=",3);
        // Outside sysadmin and A06 the user's own union is forced in, and any unionId from the
        // request is ANDed with it, so it can only narrow the list.
        if(!ShiroUtil.hasAnyRoles("sysadmin", "A06")) {
            cnd.and("re.union_id", "=", Vi.getUnionId());
        }
        Vi.cndPlus(cnd,"re.union_id","=",unionId);
        Vi.cndPlus(cnd,"zb.annual","=",annual);

        sql.setCondition(cnd);
        return khzpService.listPage(pageNumber,pageSize,sql);
    }

    @At
    @ViReturn
    public Object getData(String zb_id,String union_id){
        // A user without sysadmin or A06 who asks for another union's data is refused before
        // anything is loaded.
        if (!ShiroUtil.hasAnyRoles("sysadmin", "A06") && !Vi.getUnionId().equals(union_id)) {
            return Result.error("无权操作");
        }
        Kh_zb khzb = khZbService.khzb(zb_id);
        List<Kh_zp> list = khzpService.query(Cnd.where("zb_id", "=", zb_id).and("flatid","=",union_id));
        List<Kh_xghsh> xghsh = khXghshService.query(Cnd.where("zb_id", "=", zb_id).and("flatid","=",union_id));
        // For each standard, the first self-assessment and the first review whose bz_id matches
        // are attached, and a standard with no match keeps what it had. Each lookup scans a whole
        // list, so the cost grows as standards times rows.
        khzb.getNrs().forEach(nr -> {
            nr.getBzs().forEach(bz -> {
                Kh_xghsh sh=xghsh.stream().filter(v->v.getBz_id().equals(bz.getId())).findFirst().orElse(null);
                Kh_zp zp=list.stream().filter(v->v.getBz_id().equals(bz.getId())).findFirst().orElse(null);
                if(zp!=null){
                    bz.setZp(zp);
                }
                if(sh!=null){
                    bz.setSh(sh);
                }
            });
        });
        return khzb;
    }

    @At
    @ViReturn
    public Object getAgenda(){
        String title = "【工会考核】";
        List<NutMap> result=new ArrayList<>();
        if(ShiroUtil.hasAnyRoles("sysadmin,A06")) {
            result.add(new NutMap().setv("title", title)
                    .setv("url", "/platform/ghkh/xghsh")
                    .setv("iconClass", vi.getIconByPath("/platform/ghkh/xghsh"))
                    .setv("label", "校工会审核")
                    .setv("number", getXghCount()));
        }
        return result;
    }

    /**
     * State 2 is the state the review controller's pageData treats as pending, so this is the
     * number of records still awaiting school-union review.
     */
    private Object getXghCount() {
        return kh_recordViService.count(Cnd.where("state", "=", 2));
    }
}
