package io.v.nutz.annontation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An action whose value is sent as one Result: a Result as it is, any other value (null too) as the
 * data of a success, and a thrown exception as an error carrying its message.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Documented
public @interface ViReturn {
}
