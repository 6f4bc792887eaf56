/*
 * Runtime-visible annotation for fields and methods that gives a required key and optional
 * aliases, empty by default.
 */
package com.xiaomi.gamecenter.sdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface MemberKey {
    String[] aliases() default {};

    String key();
}
