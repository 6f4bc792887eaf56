/*
 * Callback interface carrying a single boolean result.
 */
package com.obtara.easylive.live.callback;

public interface  BooleanListener{
    void onResult(boolean result);
}
