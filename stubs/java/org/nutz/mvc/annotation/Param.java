/*
 * Stand-in for Nutz's own org.nutz.mvc.annotation.Param (nutz 1.r.68): the code also writes
 * @Param(..., required = false), a member no published Nutz holds. The same annotation with that member
 * added; it is compiled ahead of the Nutz jar (pom: build-helper adds stubs/java), and Nutz binds as before
 * (a parameter the request lacks is null).
 */
package org.nutz.mvc.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER, ElementType.FIELD})
@Documented
public @interface Param {

    String value();

    String dfmt() default "";

    String df() default "//NOT EXIST IN//";

    String locale() default "";

    boolean array_auto_split() default true;

    /** Whether the request must carry the parameter; false only documents that it may be left out. */
    boolean required() default true;
}
