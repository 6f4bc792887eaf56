/*
 * Builds its value on the first get() call and caches it. get() locks the instance, so concurrent
 * first callers share one created value.
 */
package com.obtara.easylive.push.huawei;

public abstract class LazySingleton<T> {
    private T cachedValue;

    protected abstract T create();

    public final T get() {
        synchronized(this) {
            if (this.cachedValue == null) {
                this.cachedValue = this.create();
            }

            return this.cachedValue;
        }
    }
}
