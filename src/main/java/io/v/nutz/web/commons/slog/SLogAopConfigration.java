/*
 * Registered under the name $aop_slog, this bean is the Nutz AOP maker for methods annotated
 * @SLog. It gives each such method one interceptor that runs the call and then queues its log row.
 */
package io.v.nutz.web.commons.slog;

import io.v.nutz.web.commons.slog.annotation.SLog;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import org.nutz.aop.MethodInterceptor;
import org.nutz.ioc.Ioc;
import org.nutz.ioc.aop.SimpleAopMaker;
import org.nutz.ioc.loader.annotation.IocBean;

/**
 * Nutz AOP for {@link SLog}: after the action has run, its sys_log line is written.
 */
@IocBean(name = "$aop_slog")
public class SLogAopConfigration extends SimpleAopMaker<SLog> {

    @Override
    public List<? extends MethodInterceptor> makeIt(SLog slog, Method method, Ioc ioc) {
        return Collections.singletonList(chain -> {
            // Runs the action first. If it throws, the lines after are skipped, so a failed call
            // writes no row.
            chain.doChain();
            SLogService sLogService = ioc.get(SLogService.class);
            // make runs on the request thread, where the request and the Shiro user are visible.
            // Only the insert is handed to async.
            sLogService.async(sLogService.make(slog, method, chain.getArgs(), chain.getReturn()));
        });
    }
}
