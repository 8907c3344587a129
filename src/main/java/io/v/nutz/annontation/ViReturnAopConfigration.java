/*
 * Wraps every method that carries @ViReturn in one shared interceptor that turns the method's
 * outcome into a Result. The $aop_ prefix of the bean name lets Nutz Ioc pick this class up as an
 * AOP maker.
 */
package io.v.nutz.annontation;

import cn.wizzer.framework.base.Result;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import org.nutz.aop.InterceptorChain;
import org.nutz.aop.MethodInterceptor;
import org.nutz.ioc.Ioc;
import org.nutz.ioc.aop.SimpleAopMaker;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.log.Log;
import org.nutz.log.Logs;

/**
 * Nutz AOP for {@link ViReturn}.
 */
@IocBean(name = "$aop_viReturn")
public class ViReturnAopConfigration extends SimpleAopMaker<ViReturn> {

    private static final Log log = Logs.get();

    private static final MethodInterceptor INTERCEPTOR = chain -> {
        Object value;
        try {
            chain.doChain();
            value = chain.getReturn();
        } catch (Throwable e) {
            log.warn(chain.getCallingMethod().toString(), e);
            // Strings.sBlank falls back to the key system.error when the exception has no message.
            value = Result.error(Strings.sBlank(e.getMessage(), "system.error"));
        }
        // An error Result built in the catch passes through unchanged, while a plain return value
        // such as a list becomes a success whose data is that list.
        chain.setReturnValue(value instanceof Result ? value : Result.success().addData(value));
    };

    @Override
    public List<? extends MethodInterceptor> makeIt(ViReturn viReturn, Method method, Ioc ioc) {
        return Collections.singletonList(INTERCEPTOR);
    }
}
