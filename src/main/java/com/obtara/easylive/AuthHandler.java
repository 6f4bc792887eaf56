/*
 * Host-supplied login for a named platform, reporting through a ResultCallback.
 */
package com.obtara.easylive;

import android.app.Activity;

public interface AuthHandler {

    void authorize(Activity activity, String platformName, ResultCallback<Object> callback);
}
