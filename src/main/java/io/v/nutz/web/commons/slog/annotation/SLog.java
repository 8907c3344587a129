package io.v.nutz.web.commons.slog.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An action that writes a sys_log line when it runs: the tag and message, and, when asked, its
 * parameters and its result.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Documented
public @interface SLog {

    String tag();

    String msg() default "";

    boolean param() default false;

    boolean result() default false;
}
