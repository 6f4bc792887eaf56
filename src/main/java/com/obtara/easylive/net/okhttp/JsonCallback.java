/*
 * Parses the server's JSON envelope into a typed result and reports the outcome to an
 * ApiResponseListener. convertSuccess reads code and errorcode, turns "result" into the first type
 * argument of the listener's or this class's generic superclass, and throws ActionException unless
 * errorcode is "ok". onError passes the failure to the listener, shows toasts when showError is
 * set, and posts an EventBus event when the token is invalid. The parse results are stored in
 * fields on the instance.
 */
package com.obtara.easylive.net.okhttp;

import com.tortavio.base.R;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.model.MessageEvent;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.utils.ToastUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.UnknownHostException;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

@Deprecated
public class JsonCallback<T> extends BaseApiCallback<T> {
    /**
     * Holds the last parsed code; it keeps its earlier value (0 at first) when the body has no
     * "code" key.
     */
    private int code;
    private String errorCode;
    private T data;
    private ApiResponseListener<T> listener;
    private boolean showError;

    public JsonCallback() {
    }

    /**
     * Copies the listener's toast setting; with a null listener, showError stays false.
     */
    public JsonCallback(ApiResponseListener<T> l) {
        super();
        if (l != null) {
            this.listener = l;
            setShowError(l.getShowErrorToast());
        }
    }

    @Override
    public T convertSuccess(Response response) throws Exception {

        // The listener's class, or this class, must directly extend a parameterized type, for
        // example an anonymous subclass, or the cast fails; new X<User>(){} yields User.
        Type type = ((ParameterizedType) (null != listener ? listener.getClass().getGenericSuperclass()
                : this.getClass().getGenericSuperclass())).getActualTypeArguments()[0];
        String body = response.body().string();
        try {
            JSONObject jsonObject = new JSONObject(body);

            if (jsonObject.has("code")) {
                code = jsonObject.getInt("code");
            }
            // getString throws when "errorcode" is missing; the outer catch only logs, errorCode
            // keeps its earlier value (null on first use), and the check below throws.
            errorCode = jsonObject.getString("errorcode");
            if ("ok".equals(errorCode)) {
                Object object = jsonObject.get("result");
                if (object != null) {
                    try {
                        // A String target receives the raw result text, with no Gson parse.
                        if (String.class == type) {
                            data = (T) object.toString();
                        } else {
                            data = GsonUtils.fromJson(jsonObject.get("result").toString(), type);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Replacing errorCode makes the check below throw an ActionException
                        // carrying this message.
                        errorCode = "json解析出错";
                    } finally {
                        response.close();
                    }
                } else {
                    data = (T) "null";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("JsonCallback", String.valueOf(body));
        }

        // Any errorcode other than "ok", including a parse failure, becomes an ActionException,
        // which the onError below handles.
        if (!"ok".equals(errorCode)) {
            throw new ActionException(code, errorCode);
        }

        return data;
    }


    @Override
    public void onSuccess(T t, okhttp3.Call call, Response response) {
        if (null == listener) {
            return;
        }
        listener.handleResult(t, null);
    }


    @Override
    public void onError(okhttp3.Call call, Response response, Exception e) {
        if (null != listener) {
            // The listener gets a VolleyError with the exception message before any toast is
            // shown.
            listener.handleResult(null, new VolleyError(e.getMessage()));
        }

        // Connection and DNS failures get one generic network toast.
        if (e instanceof ConnectException || e instanceof UnknownHostException) {
            if (showError) {
                ToastUtil.showLongToast(R.string.error_network_simple);

            }
        } else if (e instanceof ActionException) {
            // ACCESS_TOKEN_INVALID, case ignored, triggers an app-wide event carrying the
            // request's ac query parameter instead of a toast.
            if ("ACCESS_TOKEN_INVALID".equalsIgnoreCase(((ActionException) e).getMsg())) {
                EventBus.getDefault().post(new MessageEvent("com.obtara.easylive.InvalidToken", "ac=" + response.request().url().queryParameter("ac")));
            } else {
                if (showError) {
                    ToastUtil.showLongToast(e.getMessage());
                }
            }
            return;
        }
    }


    /**
     * Returns this so calls can be chained.
     */
    public BaseApiCallback<T> setShowError(boolean showError) {
        this.showError = showError;
        return this;
    }


}
