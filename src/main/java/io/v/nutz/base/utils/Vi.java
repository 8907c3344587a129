/*
 * Gathers helpers used across the platform. Static methods read the logged-in Sys_user from the
 * Shiro principal, answer request questions (client IP, cookies), convert base64 to picture data
 * and dates to cron text, and build conditions. Instance methods use the injected DAO and services
 * for lookups, build SQL subquery text tied to the current user's id, and remove Sys_file rows
 * along with their FTP files. The file helpers read the rows, delete the stored files, then clear
 * the rows.
 */
package io.v.nutz.base.utils;

import cn.wizzer.framework.base.service.BaseService;

import com.deepoove.poi.data.PictureRenderData;

import io.v.nutz.jdh.model.cb.Jdh_jdhxx;
import io.v.nutz.sys.models.Sys_file;
import io.v.nutz.sys.models.Sys_menu;
import io.v.nutz.sys.models.Sys_union;
import io.v.nutz.sys.models.Sys_unit;
import io.v.nutz.sys.models.Sys_user;
import io.v.nutz.sys.models.Sys_user_role;
import io.v.nutz.sys.services.SysMenuService;
import io.v.nutz.sys.services.SysUserRoleService;
import io.v.nutz.sys.services.SysUserService;
import io.v.nutz.util.ShiroUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.nutz.boot.starter.ftp.FtpService;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.Daos;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Lang;
import org.nutz.lang.Strings;

@IocBean
public class Vi {

    @Inject
    private Dao dao;

    @Inject
    private BaseService baseService;

    @Inject
    private SysUserService sysUserService;

    @Inject
    private SysUserRoleService sysUserRoleService;

    @Inject
    private SysMenuService sysMenuService;

    //注入FtpService
    @Inject
    private FtpService ftpService;


    /**
     * Reads the unit held on the principal object; no database query is made.
     */
    public static String getWelfareUnitId() {
        Sys_user sys_user = (Sys_user) ShiroUtil.getPrincipal();
        return sys_user.getUnit().getWelfareUnitId();
    }

    /**
     * @return java.lang.String
     * @Description 获取当前角色管理的联合会
     */
    public String getMangeUnionStr() {
        // Returns SQL text for a subquery, not a value, meant to be embedded in a larger
        // statement; it selects the unions linked to the current user under one fixed role id.
        return "(SELECT sur.unionid FROM sys_user_role sur WHERE sur.userId = '" + ShiroUtil.getPrincipalProperty("id") + "' and sur.roleId = '5d342e614e9a48288d50154bcdcc75d3')";
    }

    /**
     * @return io.v.nutz.sys.models.Sys_union
     * @Description 获取所选联合会
     */
    public static Sys_union getUnion() {
        Sys_user sys_user = (Sys_user) ShiroUtil.getPrincipal();
        return sys_user.getUnion();

    }

    /**
     * @return io.v.nutz.sys.models.Sys_unit
     * @Description 获取所选单位
     */
    public static Sys_unit getUnit() {
        Sys_user sys_user = (Sys_user) ShiroUtil.getPrincipal();
        return sys_user.getUnit();

    }

    /**
     * @return java.lang.String
     * @Description 根据用户id查联合会id
     * @param userid 用户id
     */
    public String getUnionId(String userid) {

        // fetchLinks loads the unit relation; a user without a unit yields an empty string rather
        // than null.
        Sys_user user = sysUserService.fetchLinks(sysUserService.fetch(userid), "unit");

        return user.getUnit() == null ? "" : user.getUnit().getUnionid();
    }

    /**
     * @return java.lang.String
     * @Description 获取用户关联联合会id
     */
    public static String getUnionId() {
        // getUnion is read twice; an empty string means no union is set on the principal.
        return getUnion() == null ? "" : getUnion().getId();
    }


    /**
     * @return java.lang.String
     * @Description 根据当前用户id查社团id
     */
    public String getClubId() {
        // Only one matching role row is used; the result is an empty string when the user lacks
        // this role.
        Sys_user_role userRole = sysUserRoleService.fetch(Cnd.where("userId", "=", ShiroUtil.getPrincipalProperty("id"))
                .and("roleId", "=", "c17d7a777dd24d36b4b268037b959faf"));

        return userRole == null ? "" : userRole.getStid();
    }

    /**
     * @Description 获取当前角色管理的社团
     * @return java.lang.String
     */
    public String getMangeClubStr() {
        // Like getMangeUnionStr, but selects club ids (stid) under another fixed role id.
        return "(SELECT sur.stid FROM sys_user_role sur WHERE sur.userId = '" + ShiroUtil.getPrincipalProperty("id") + "' and sur.roleId = 'c17d7a777dd24d36b4b268037b959faf')";
    }

    /**
     * @return java.lang.String
     * @Description 获取当前登录人的dbtId查询语句
     */
    public String getDbtId() {
        // Full SELECT text that may yield several dbtid rows, for use inside other statements.
        return "SELECT dbtid FROM `sys_user_role` WHERE userid = '" + ShiroUtil.getPrincipalProperty("id") + "'";
    }

    /**
     * @return java.lang.String
     * @Description 根据用户id获取最近一次集党会的代表id
     * @param userId 用户id
     */
    public String getLastDelegationId(String userId) {
        // The inner query picks the single latest meeting with jdhkqzt = 1 by jdhkqsj; the outer
        // one returns this user's dbtid within it.
        Sql sql = Sqls.create("SELECT\n" +
                "\tdbtid\n" +
                "FROM\n" +
                "\tjdh_db\n" +
                "WHERE\n" +
                "\tjdhid = ( SELECT id FROM jdh_jdhxx WHERE jdhkqzt = 1 ORDER BY jdhkqsj DESC LIMIT 1 ) \n" +
                "\tAND dbid = @userId\n");
        sql.setParam("userId", userId);
        // The statement, with the user id bound, is rendered to text and run with a string
        // callback, so one column of one row comes back.
        return (String) Daos.query(dao, sql.toString(), Sqls.callback.str());
    }

    /**
     * @return java.lang.String
     * @Description 获取最近一次集党会id
     */
    public String getLastTeacherMeetingId() {

        // fetch returns the first row of this descending order, which is the latest by jdhkqsj,
        // with no jdhkqzt filter; null when no row exists.
        Jdh_jdhxx jdhxx = dao.fetch(Jdh_jdhxx.class, Cnd.NEW().desc("jdhkqsj"));//根据集党会开启时间降序排

        if (Lang.isNotEmpty(jdhxx)) {
            return jdhxx.getId();
        }
        return null;
    }

    /**
     * @return java.lang.String
     * @Description 获取菜单的iconCls
     * @param path 菜单路径
     */
    public String getIconByPath(String path) {
        Sys_menu menu = sysMenuService.fetch(Cnd.where("href", "=", path));
        // Prefixes the stored icon class, so an icon "fa-user" gives "fa fa-user"; an unknown path
        // gives an empty string.
        return menu == null ? "" : "fa " + menu.getIcon();
    }

    /**
     * @return java.lang.String
     * @Description 获取请求的客户端IP地址
     * @param request 请求
     */
    public static String getIpAddress(HttpServletRequest request) {
        // 获取请求主机IP地址,如果通过代理进来，则透过防火墙获取真实IP地址;
        String ip = request.getHeader("x-forwarded-for");
        // Each header is tried in turn while the value is missing, empty or "unknown"; the socket
        // address is the last fallback.
        if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("Proxy-Client-IP");
        }
        if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("WL-Proxy-Client-IP");
        }
        if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getRemoteAddr();
        }
        // A forwarded chain such as "a,b" keeps only its first entry.
        if (ip.contains(",")) {
            return ip.split(",")[0];
        } else {
            return ip;
        }
    }

    /**
     * @param base64
     * @return com.deepoove.poi.data.PictureRenderData
     * @Description base64 转图片渲染参数
     */
    public static PictureRenderData getImg(String base64) throws IOException {
        // Expects data-URL text such as "data:image/png;base64,..." and decodes the part after the
        // comma; the picture is always sized 70 by 30 as .png.
        String s = base64.split(",")[1];
        byte[] bytes = Base64.getDecoder().decode(s);
        return new PictureRenderData(70, 30, ".png", bytes);
    }

    /**
     * @Description date转cron表达式
     * @param time 需要转换的date对象
     * @return 表达式
     */
    public static String getCron(Date time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);

        int year = calendar.get(Calendar.YEAR);

        // Calendar months start at 0, so adding 1 gives the 1-to-12 value that cron expects.
        int month = calendar.get(Calendar.MONTH) + 1;

        int date = calendar.get(Calendar.DAY_OF_MONTH);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        int minute = calendar.get(Calendar.MINUTE);

        int second = calendar.get(Calendar.SECOND);

        // Fields run seconds, minutes, hours, day, month, ? for day-of-week, then year; 14:07:09
        // on day 5 of the third month gives "9 7 14 5 3 ? " plus the year, a single-run schedule.
        return second + " " + minute + " " + hour + " " + date + " " + month + " ? " + year;
    }

    /**
     * @return javax.servlet.http.Cookie
     * @Description 根据cookie名获取cookie
     * @param request 请求
     * @param name cookie名
     */
    public static Cookie getCookie(HttpServletRequest request, String name) {
        Cookie[] cookies = request.getCookies();
        // getCookies returns null when the request carries no cookies.
        if (cookies == null) {
            return null;
        }
        for (Cookie cookie : cookies) {
            if (name.equals(cookie.getName())) {
                return cookie;
            }
        }
        return null;
    }

    /**
     * (对value进行预处理的cnd)
     * @param cnd 例如 " 1=1 "
     * @param key 例如 "name"
     * @param symbol 例如 "="
     * @param val 例如 "name如果等于空或空串,这个方法就不拼接"
     */
    public static void cndPlus(Cnd cnd, String key, String symbol, Object val) {

        // Null values and blank strings add nothing; any other value, zero included, is always
        // added with AND.
        if (val == null) {
            return;
        }

        if (val instanceof String) {

            String s = val.toString();

            if (Strings.isNotBlank(s)) {
                cnd.and(key, symbol, val);
            }

        } else {

            cnd.and(key, symbol, val);

        }
    }

    /** Whether a name from the request is a plain column name (or table.column), fit to stand in SQL. */
    public static boolean isColumnName(String name) {
        // Allows one identifier or table.column such as "t.name"; "a.b.c", spaces, quotes and null
        // all fail.
        return name != null && name.matches("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?");
    }

    /**
     * @return boolean
     * @Description 判断多个对象是否不为空，不为空不一定是非空串，自动判断类型
     * @param strings 对象数组
     */
    public static boolean isNotBlank(Object...strings) {

        // Strings must be non-blank and other values non-null; with no arguments, allMatch gives
        // true.
        return Arrays.stream(strings).allMatch(val -> {
            if (val instanceof String){

                return Strings.isNotBlank(val.toString());
            }

            return val!=null;
        });

    }

    /**
     * @return void
     * @Description 删除文件
     * @param files
     */
    public void deleteSysFiles(List<Sys_file> files) {
        // Errors from FTP deletes are swallowed so that the database cleanup in the callers still
        // runs.
        try {
            files.forEach(file -> {
                ftpService.delete(file.getFilepath());
            });
        } catch (Exception e) {
            //忽略，文件不存在的异常
        }
    }

    /**
     * @return void
     * @Description 删除文件数据以及删除ftp文件
     * @param reid
     */
    public void deleteAllSysFilesRe(String reid) {
        // Rows are read before clearing so their file paths are known for the FTP deletes.
        List<Sys_file> files = baseService.dao().query(Sys_file.class, Cnd.where("reid", "=", reid));
        deleteSysFiles(files);
        baseService.dao().clear(Sys_file.class, Cnd.where("reid", "=", reid));
    }

    /**
     * @return void
     * @Description 删除文件数据以及删除ftp文件, ids是不需要被删除的文件id
     * @param reid
     * @param ids
     */
    public void deleteSysFilesRe(String reid, List<String> ids) {
        Cnd cnd = Cnd.where("reid", "=", reid);
        // An empty keep-list skips NOT IN, so every file of reid is removed; one condition drives
        // both the query and the clear, so exactly the selected rows go.
        if (!ids.isEmpty()) {
            cnd.and("id", "not in", ids);
        }

        List<Sys_file> files = baseService.dao().query(Sys_file.class, cnd);
        deleteSysFiles(files);
        baseService.dao().clear(Sys_file.class, cnd);
    }


}
