/*
 * Runtime-visible annotation for fields and types that carries a required double value, factor,
 * with no default.
 */
package com.xiaomi.gamecenter.sdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface DoubleFactor {
    double factor();
}
