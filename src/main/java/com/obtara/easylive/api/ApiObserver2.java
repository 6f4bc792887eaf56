/*
 * Adapts an RxJava observer to RetrofitResponse streams. Each emitted response is checked for the
 * "ok" error code and sent either to the subclass's onSuccess or into onError. Before subscribing,
 * callers configure it fluently: whether a LoadingDialog appears on subscribe, and whether
 * failures show a toast. The dialog is built lazily from a weakly held Context, shown in
 * onSubscribe, and dismissed in onComplete or onError. An ActionException carrying
 * ACCESS_TOKEN_INVALID becomes an EventBus MessageEvent naming the observer's type argument
 * instead of a toast.
 */
package com.obtara.easylive.api;

import android.content.Context;

import com.tortavio.base.R;
import com.obtara.easylive.model.MessageEvent;
import com.obtara.easylive.net.okhttp.ActionException;
import com.obtara.easylive.ui.widget.LoadingDialog;
import com.obtara.easylive.utils.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.UnknownHostException;

import org.greenrobot.eventbus.EventBus;

public abstract class ApiObserver2<T> implements Observer<RetrofitResponse<T>> {

    //loading相关
    private String loadingMessage;
    /**
     * Set only through withLoadingMessage, which the withLoading overloads call and which also
     * fills contextRef, so contextRef is non-null whenever showLoading runs.
     */
    private boolean loadingEnabled;
    private LoadingDialog loadingDialog;
    private WeakReference<Context> contextRef;
    /**
     * Defaults to false, so no toast appears unless setShowErrorToast(true) is called.
     */
    private boolean showErrorToast;

    @Override
    public void onSubscribe(Disposable d) {
        if (loadingEnabled) {
            showLoading(loadingMessage);
        }
    }

    @Override
    public void onNext(RetrofitResponse<T> response) {
        handleResponse(response);
    }

    @Override
    public void onComplete() {
        // Reached only on normal completion; RxJava does not call onComplete after onError, which
        // is why onError dismisses the dialog itself.
        dismissLoading();
    }

    /**
     * 判断数据返回结果,成功回调 onSuccess，失败调用 onError
     */
    public final void handleResponse(RetrofitResponse<T> response) {
        // Putting the constant first means a null errorcode counts as a failure instead of
        // throwing. For example, errorcode "ok" passes result to onSuccess, while "TOKEN" becomes
        // a plain Throwable with message "TOKEN".
        if ("ok".equals(response.errorcode)) {
            onSuccess(response.result);
        } else {
            // A plain Throwable matches none of the branches in onError, so server error codes
            // reach onFailure but never show a toast.
            onError(new Throwable(response.errorcode));
        }
    }

    /**
     * 成功回调
     */
    public abstract void onSuccess(T result);

    /**
     * 处理错误
     */
    @Override
    public final void onError(Throwable e) {
        dismissLoading();
        // onFailure runs first for every error, including network ones, before any toast or event.
        onFailure(e);
        if (e instanceof ConnectException || e instanceof UnknownHostException) {
            if (showErrorToast) {
                ToastUtil.showLongToast(R.string.error_network_simple);
            }
        } else if (e instanceof ActionException) {
            if ("ACCESS_TOKEN_INVALID".equalsIgnoreCase(((ActionException) e).getMsg())) {
                // report the observer's generic type along with the invalid-token event
                Type type = getClass().getGenericSuperclass();
                // Assumes the concrete class directly extends ApiObserver2 with a type argument.
                // For new ApiObserver2<PaymentInfo>(){} the event carries "type=class
                // com.obtara.easylive.model.PaymentInfo".
                Type[] trueType = ((ParameterizedType) type).getActualTypeArguments();
                // This text is sent when the superclass reports no type arguments.
                String typeArr = "cannotFind";
                if (trueType.length > 0) {
                    typeArr = trueType[0].toString();
                }
                EventBus.getDefault().post(new MessageEvent("com.obtara.easylive.InvalidToken", "type=" + typeArr.toString()));
            } else {
                if (showErrorToast) {
                    ToastUtil.showLongToast(e.getMessage());
                }
            }
        }
    }

    /**
     * Optional hook with an empty default; override it to react to any error, since onError itself
     * is final.
     */
    public void onFailure(Throwable e) {

    }

    public ApiObserver2<T> setShowErrorToast(boolean showToast) {
        this.showErrorToast = showToast;
        return this;
    }

    /**
     * @param execute 是否显示
     */
    public ApiObserver2<T> withLoading(Context context, boolean execute) {
        withLoadingMessage(context, execute, "");
        return this;
    }


    public ApiObserver2<T> withLoadingMessage(Context context, boolean execute, String message) {
        this.loadingMessage = message;
        this.loadingEnabled = execute;
        // Held weakly so a pending request does not keep an Activity alive; once the Context is
        // collected, getLoadingDialog returns null and no dialog is shown.
        this.contextRef = new WeakReference<>(context);
        return this;
    }

    public ApiObserver2<T> withLoading(Context context) {
        withLoadingMessage(context, true, "");
        return this;
    }

    private LoadingDialog getLoadingDialog(String msg) {
        Context ctx = contextRef.get();
        if (ctx == null) {
            return null;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(ctx);
            // Built once and reused across shows until dismissLoading clears it.
            loadingDialog.setCancelable(true);
        }
        loadingDialog.setMessage(msg);
        return loadingDialog;
    }

    private void showLoading(String msg) {
        try {
            LoadingDialog dialog = getLoadingDialog(msg);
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
                // Cleared only when the dialog was showing, so the next showLoading builds a fresh
                // one; a dialog that was never shown stays cached.
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
