/*
 * Backs the school-union review step of the assessment. pageData lists records at state 2 or
 * above. getData returns an indicator set with one union's self-assessments attached to its
 * standards. marking stores the reviewer's per-standard scores and closes the record. The state
 * column of kh_record drives the flow: records at 2 await review, and marking moves them to 3,
 * which is the state the history query in GhkhLssjcxController lists.
 */
package io.v.nutz.ghkh.controller;

import cn.wizzer.framework.base.service.BaseService;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.ghkh.model.Kh_record;
import io.v.nutz.ghkh.model.Kh_xghsh;
import io.v.nutz.ghkh.model.Kh_zb;
import io.v.nutz.ghkh.model.Kh_zp;
import io.v.nutz.ghkh.service.KhXghshService;
import io.v.nutz.ghkh.service.KhZbService;
import io.v.nutz.ghkh.service.KhzpService;
import io.v.nutz.sys.models.Sys_user;
import io.v.nutz.util.ShiroUtil;

import java.util.List;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.POST;
import org.nutz.mvc.annotation.Param;

@IocBean
@At("/platform/ghkh/xghsh")
@Ok("json")
@RequiresAuthentication
public class GhkhXghshController {
    @Inject
    private KhXghshService khXghshService;
    @Inject
    private KhZbService khZbService;
    @Inject
    private KhzpService khzpService;
    @Inject
    private Vi vi;
    @Inject
    private BaseService baseService;

    @At("")
    @Ok("beetl:/platform/ghkh/xghsh.html")
    @RequiresPermissions("ghkh.xghsh")
    public void index() {
    }

    @At
    @ViReturn
    public Object pageData(String annual, Integer isAudit, String unionid, int pageNumber, int pageSize,String pageOrderName, String pageOrderBy) {
        Sql sql = Sqls.create("SELECT\n" +
                "\tzb.assessment,\n" +
                "\tzb.annual,\n" +
                "\tun.unionname,\n" +
                "\tun.unioncode,(\n" +
                "\tSELECT\n" +
                "\t\tsum( score ) \n" +
                "\tFROM\n" +
                "\t\tkh_bz \n" +
                "\tWHERE\n" +
                "\tnr_id IN ( SELECT id FROM kh_nr WHERE zb_id = zb.id )) bzf,\n" +
                "\tre.* \n" +
                "FROM\n" +
                "\tkh_record re\n" +
                "\tLEFT JOIN kh_zb zb ON re.zb_id = zb.id\n" +
                "\tLEFT JOIN sys_union un ON re.union_id = un.id $condition");
        Cnd cnd = Cnd.NEW();
        // isAudit picks the state range: null or 1 gives state >= 2, meaning all records; 2 gives
        // state > 2, the reviewed ones; and any other value gives state = 2, the pending ones. For
        // example, isAudit=3 yields re.state = 2.
        if (isAudit == null || isAudit == 1) {
            cnd.and("re.state", ">=", 2);
        } else {
            cnd.and("re.state", isAudit == 2 ? ">" : "=", 2);
        }
        Vi.cndPlus(cnd,"zb.annual","=",annual);
        Vi.cndPlus(cnd,"re.union_id","=",unionid);
        // only plain column names may reach the ORDER BY clause
        if (Strings.isNotBlank(pageOrderName) && Strings.isNotBlank(pageOrderBy) && pageOrderName.matches("[\\w.]+")) {
            // Only the column name is checked by the pattern above; pageOrderBy is passed on as
            // given.
            cnd.orderBy(pageOrderName, pageOrderBy);
        }
        sql.setCondition(cnd);
        // Paging is applied to the SQL after the condition and the order are set on it.
        return khXghshService.listPage(pageNumber, pageSize,sql);
    }

    @At
    @ViReturn
    public Object getData(String zb_id,String union_id){
        // Only self-assessments are attached here; for each standard, the first kh_zp row with a
        // matching bz_id is set, and standards without one are left untouched.
        Kh_zb khzb = khZbService.khzb(zb_id);
        List<Kh_zp> list = khzpService.query(Cnd.where("zb_id", "=", zb_id).and("flatid", "=", union_id));
        khzb.getNrs().forEach(nr -> {
            nr.getBzs().forEach(bz -> {
                Kh_zp zp=list.stream().filter(v->v.getBz_id().equals(bz.getId())).findFirst().orElse(null);
                if(zp!=null){
                    bz.setZp(zp);
                }
            });
        });
        return khzb;
    }

    @At
    @ViReturn
    public Object xghCheck(String id){
        return null;
    }

    @POST
    @At
    @ViReturn
    @RequiresPermissions("ghkh.xghsh")
    public Object marking(@Param("pf") Kh_xghsh[] pf){
        // Returning at once on an empty array means pf[0] is always present further down.
        if(pf.length==0){
            return null;
        }
        // The total is the schools value of every submitted row, with a null counted as 0; for
        // example, rows scoring 4, null and 6 give 10.
        int score=0;
        Sys_user sys_user = (Sys_user)ShiroUtil.getPrincipal();
        for (Kh_xghsh p : pf) {
            // Each row is inserted on its own as it is added into the total.
            khzpService.dao().insert(p);
            score+=p.getSchools()!=null?p.getSchools():0;
        }
        // The record is found by the first row's zb_id and flatid, so all rows in one call are
        // taken to belong to the same indicator set and union.
        Kh_record record = baseService.dao().fetch(Kh_record.class, Cnd.where("zb_id", "=", pf[0].getZb_id()).and("union_id", "=", pf[0].getFlatid()));
        // When no record matches, the inserted rows remain but no score or state is written.
        if(record!=null) {
            record.setXgh_score(score);
            // Setting state 3 takes the record out of the pending list and into the history query.
            record.setState(3);
            baseService.dao().update(record);
        }
        return null;
    }

}
