// Stand-in for the Weex SDK (com.taobao.weex), a JS renderer no registry serves: marks a module method that pages may call.
package com.taobao.weex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSMethod {
    /** Whether the call is made on the main thread. */
    boolean uiThread() default true;

    /** The name pages use; "_" means the method's own name. */
    String alias() default "_";
}
