/*
 * Base RxJava observer for calls that return NewResponse. onSubscribe can show a loading dialog,
 * onNext unwraps the response in handleResponse, and onComplete or onError dismiss the dialog.
 * Code 0 passes the data to the abstract onSuccess. Other codes go first to the overridable
 * handleBusinessError, then to built-in toasts, message dialogs or an InvalidToken EventBus event.
 * onError likewise lets isHandledError claim a failure before falling back to a network-error
 * toast.
 */
package com.obtara.easylive.api;

import android.content.Context;

import com.tortavio.base.R;
import com.tortavio.blankj.utilcode.util.ActivityUtils;
import com.tortavio.blankj.utilcode.util.AppUtils;
import com.obtara.easylive.activity.ActivityTracker;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.model.MessageEvent;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.ui.widget.LoadingDialog;
import com.obtara.easylive.utils.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.UnknownHostException;

import org.greenrobot.eventbus.EventBus;

/**
 * api请求处理Observer,订阅时可展示加载框,请求完成或出错时自动关闭;
 * 业务错误码统一在handleResponse中处理。
 *
 * @param <T> 业务数据类型
 */
public abstract class ApiObserver<T> implements Observer {
    private boolean showNetworkError;//业务没有处理的连接错误，是否提示网络错误
    private boolean showDialog;
    /**
     * Held weakly so a pending request does not keep the screen's context alive; once it is
     * cleared, no loading dialog is shown.
     */
    private WeakReference<Context> contextRef;
    private LoadingDialog loadingDialog;
    private String loadingMessage;

    @Override
    public void onNext(Object t) {
        // Emitted items are cast to NewResponse, so any other type throws ClassCastException here.
        handleResponse((NewResponse) t);
    }

    @Override
    public final void onSubscribe(Disposable d) {
        if (showDialog) {
            showLoading(loadingMessage);
        }
    }

    /** 业务错误码的统一处理 */
    public final void handleResponse(NewResponse<T> response) {
        if (response.code == 0) {
            onSuccess(response.data);
        } else if (!handleBusinessError(response)) {
            // Reached only when the code is non-zero and the subclass did not claim it. Codes 1, 4
            // and 101 break out to the debug check below; every other code shows its message and
            // returns.
            switch (response.code) {
                case 1:
                case 4:
                    break;
                case 2:
                case 3: {
                    // Codes 2 and 3 show nothing locally; the event carries the server message to
                    // whoever handles token expiry.
                    EventBus.getDefault().post(new MessageEvent("com.obtara.easylive.InvalidToken", "msg=" + response.msg));
                    return;
                }
                case 5: {
                    showMessage(response.msg);
                    return;
                }
                case 101:
                    break;
                case 102:
                    ToastUtil.showLongToast(response.msg);
                    return;
                case 103:
                    ToastUtil.showLongToast(response.msg);
                    return;
                case 104:
                    showMessage(response.msg);
                    return;
                default: {
                    ToastUtil.showLongToast(response.msg);
                    return;
                }
            }
            // In debug builds a code that broke out of the switch (1, 4 or 101) is toasted and
            // then thrown, so it surfaces during development; release builds show it in a dialog
            // instead.
            if (AppUtils.isAppDebug()) {
                ToastUtil.showLongToast(response.msg);
                throw new RuntimeException(String.format("当前错误信息: %s ------------  " +
                        "错误码%s , 请按照错误码检查修改代码", response.msg, response.code));
            }
            showMessage(response.msg);
        }
    }

    protected void showMessage(String message) {
        // Uses whichever activity is currently resumed, not the subscribing one; if none is valid,
        // the message is dropped.
        if (ActivityUtils.isActivityValid(ActivityTracker.getResumedActivity()))
            DialogUtils.showMessageDialog(ActivityTracker.getResumedActivity(), message);
    }

    protected abstract void onSuccess(T data);

    protected boolean isHandledError(Throwable e) { return false; }

    protected boolean handleBusinessError(NewResponse<T> response) { return false; }

    @Override
    public final void onError(Throwable e) {
        dismissLoading();
        if (isHandledError(e)) {
            Logger.error("业务处理了此逻辑，并且不需要继续处理了");
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            if (showNetworkError)
                ToastUtil.showLongToast(R.string.error_network_simple);
        } else {
            e.printStackTrace();
            ToastUtil.showLongToast(R.string.error_network_simple);
        }
    }

    @Override
    public final void onComplete() {
        dismissLoading();
    }


    /** 业务没有处理的连接错误，是否提示网络错误 */
    public final ApiObserver<T> setShowNetworkError(boolean showNetworkError) {
        this.showNetworkError = showNetworkError;
        return this;
    }


    private LoadingDialog prepareLoadingDialog(String message) {
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }
        // The dialog is built once and reused, with only its message replaced, until
        // dismissLoading clears it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setCancelable(true);
        }
        loadingDialog.setMessage(message);
        return loadingDialog;
    }

    private void showLoading(String message) {
        try {
            LoadingDialog dialog = prepareLoadingDialog(message);
            if (dialog != null) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                // Cleared only when it was showing, so the next showLoading builds a fresh dialog.
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
