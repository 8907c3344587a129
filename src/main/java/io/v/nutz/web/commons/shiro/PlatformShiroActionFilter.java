package io.v.nutz.web.commons.shiro;

import org.apache.shiro.aop.AnnotationMethodInterceptor;
import org.apache.shiro.aop.AnnotationResolver;
import org.nutz.integration.shiro.ShiroActionFilter;

/**
 * Shiro's annotations on the actions, those on the module class too: an action module that Nutz AOP
 * has subclassed (for @ViReturn and the like) is looked at through its superclasses.
 */
public class PlatformShiroActionFilter extends ShiroActionFilter {

    private static final AnnotationResolver RESOLVER = (mi, type) -> {
        if (mi.getMethod().isAnnotationPresent(type)) {
            return mi.getMethod().getAnnotation(type);
        }
        for (Class<?> klass = mi.getThis() == null ? null : mi.getThis().getClass(); klass != null; klass = klass.getSuperclass()) {
            if (klass.isAnnotationPresent(type)) {
                return klass.getAnnotation(type);
            }
        }
        return null;
    };

    public PlatformShiroActionFilter(String path) {
        super(path);
        getMethodInterceptors().forEach(interceptor -> ((AnnotationMethodInterceptor) interceptor).setResolver(RESOLVER));
    }
}
