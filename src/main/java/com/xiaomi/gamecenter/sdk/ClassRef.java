/*
 * Runtime-visible annotation for types and fields that names a target class through targetClass.
 */
package com.xiaomi.gamecenter.sdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface ClassRef {
    Class<?> targetClass();
}
