/*
 * Builds a Sys_log row from the @SLog values, the intercepted method, its arguments and return
 * value, plus the current request and Shiro user. The row is then inserted through the inherited
 * ViServiceImpl.
 */
package io.v.nutz.web.commons.slog;

import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.sys.models.Sys_log;
import io.v.nutz.web.commons.slog.annotation.SLog;
import io.v.nutz.web.commons.utils.ShiroUtil;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;

import org.nutz.aop.interceptor.async.Async;
import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.json.Json;
import org.nutz.json.JsonFormat;
import org.nutz.lang.Lang;
import org.nutz.lang.Strings;
import org.nutz.lang.Times;
import org.nutz.mvc.Mvcs;

/**
 * Writes sys_log lines.
 */
@IocBean(args = {"refer:dao"})
public class SLogService extends ViServiceImpl<Sys_log> {

    public SLogService(Dao dao) {
        super(dao);
    }

    /** Writes the line on another thread. */
    @Async
    public void async(Sys_log sysLog) {
        // Runs on the thread @Async uses, so everything must already be filled in by make on the
        // caller's thread.
        insert(sysLog);
    }

    /** The line for one run of an action marked @SLog, by the signed-in user. */
    public Sys_log make(SLog slog, Method method, Object[] args, Object result) {
        Sys_log sysLog = new Sys_log();
        // A fixed type that marks rows written after the call.
        sysLog.setType("aop.after");
        sysLog.setTag(slog.tag());
        // The source is the declaring class's full name, then #, then the method name, e.g.
        // io.v.nutz.web.controllers.HomeController#error.
        sysLog.setSrc(method.getDeclaringClass().getName() + "#" + method.getName());
        sysLog.setMsg(slog.msg());
        if (slog.param()) {
            // Arguments and result are stored as compact JSON, and only when the annotation asks,
            // since both flags default to false.
            sysLog.setParam(Json.toJson(args, JsonFormat.compact()));
        }
        if (slog.result()) {
            sysLog.setResult(Json.toJson(result, JsonFormat.compact()));
        }
        // Null outside an HTTP request, in which case no IP is set.
        HttpServletRequest request = Mvcs.getReq();
        if (request != null) {
            sysLog.setIp(Lang.getIP(request));
        }
        // Both values are null when nobody is signed in, and sNull turns a null username into an
        // empty string.
        sysLog.setCreatedBy(ShiroUtil.getUserId());
        sysLog.setUsername(Strings.sNull(ShiroUtil.getPrincipalProperty("username")));
        sysLog.setCreatedAt(Times.getTS());
        return sysLog;
    }
}
