/*
 * Error listener that routes both successful responses and Volley errors into one abstract
 * handleResult call. Errors are printed first. If enableErrorToast was called, they are also shown
 * as a long toast, using a network-specific message for NoConnectionError. Delivery to
 * handleResult is skipped when silent is set, or when an activity reference is held and that
 * activity is gone or finishing.
 */
package com.obtara.easylive.net.callback;

import android.app.Activity;

import com.tortavio.base.R;
import com.tortavio.volley.Response;
import com.tortavio.volley.error.NoConnectionError;
import com.tortavio.volley.error.VolleyError;
import com.tortavio.volley.error.VolleyErrorHelper;
import com.obtara.easylive.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Receives request results and errors and passes them on to handleResult.
 */

@Deprecated
public abstract class ApiResponseListener<K> implements Response.ErrorListener {
    /**
     * Defaults to true and is only stored for callers that read getShouldCache, since nothing in
     * this class acts on it.
     */
    private boolean shouldCache = true;
    private boolean silent = false;
    protected boolean showErrorToast;
    private WeakReference<Activity> activityRef;
    private Object tag;

    public boolean getShowErrorToast() {
        return showErrorToast;
    }

    public ApiResponseListener<K> enableErrorToast() {
        this.showErrorToast = true;
        return this;
    }

    public ApiResponseListener<K> setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
        return this;
    }

    public ApiResponseListener<K> setSilent(boolean silent) {
        this.silent = silent;
        return this;
    }

    public boolean getShouldCache() {
        return shouldCache;
    }

    public boolean getSilent() {
        return silent;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        //error printed
        error.printStackTrace();
        if (showErrorToast) {
            if (error instanceof NoConnectionError) {
                ToastUtil.showLongToast(R.string.error_network_simple);
            } else {
                ToastUtil.showLongToast(VolleyErrorHelper.getErrorActionMessage(error));
            }
        }
        // handleResult gets a null response on this path, so implementations can tell failures
        // apart by a non-null error.
        if (!silent && (activityRef == null || isActivityAlive())) {
            handleResult(null, error);
        }
    }

    public final void deliverResponse(final K response, Map<String, String> extData) {
        // Uses the same gate as the error path, passing a null error on success; extData is not
        // used.
        if (!silent && (activityRef == null || isActivityAlive())) {
            handleResult(response, null);
        }
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * False when no reference is held, when its activity has been collected, or when that activity
     * is finishing.
     */
    boolean isActivityAlive() {
        return activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing();
    }

    public abstract void handleResult(K response, VolleyError error);
}
