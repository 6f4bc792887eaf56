/*
 * JsonCallback that shows a cancelable loading dialog with the given message when a request starts
 * and dismisses it in onAfter. The Activity is held by a weak reference. The dialog is created on
 * first use and dropped after it is dismissed, so the next request builds a new one.
 */
package com.obtara.easylive.net.okhttp;

import android.app.Activity;

import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.ui.widget.LoadingDialog;

import java.lang.ref.WeakReference;

/**
 * 带loading弹框的回调
 * @param <T>
 */
@Deprecated
public class ProgressCallback<T> extends JsonCallback<T> {
    String message;
    /**
     * A weak reference keeps a pending request from keeping the Activity alive.
     */
    WeakReference<Activity> activityRef;
    private LoadingDialog dialog;

    public ProgressCallback(Activity activity, String message, ApiResponseListener<T> l) {
        super(l);
        this.message = message;
        activityRef = new WeakReference<>(activity);
    }


    @Override
    public void onBefore(com.lzy.okgo.request.BaseRequest request) {
        super.onBefore(request);
        showDialog(message);

    }

    @Override
    public void onAfter(T t, Exception e) {
        // The dialog is dismissed after the parent's onAfter runs.
        super.onAfter(t, e);
        dismissDialog();
    }

    private LoadingDialog prepareDialog(String text) {
        if (null == dialog) {
            // If the Activity is already gone, get() returns null; any exception from building or
            // showing the dialog is caught and printed in showDialog.
            dialog = new LoadingDialog(activityRef.get());
            dialog.setCancelable(true);
        }
        dialog.setMessage(text);
        return dialog;
    }

    private void showDialog(String text) {
        try {
            LoadingDialog dialog = prepareDialog(text);
            if (null == dialog) {
                return;
            }
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                // Clearing the field releases the dialog and its Activity context; a dialog that
                // is not showing is left as it is.
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
