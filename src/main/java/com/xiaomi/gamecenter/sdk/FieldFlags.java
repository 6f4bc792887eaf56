/*
 * Runtime-visible field annotation with two boolean flags, nullable and required, each true unless
 * set otherwise.
 */
package com.xiaomi.gamecenter.sdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface FieldFlags {
    boolean nullable() default true;

    boolean required() default true;
}
