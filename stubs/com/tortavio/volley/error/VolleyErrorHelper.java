// Stand-in for the maker's Volley fork (com.tortavio.volley.error.VolleyErrorHelper): turns an error into text for the user.
package com.tortavio.volley.error;

import android.content.Context;

public class VolleyErrorHelper {

    /**
     * A short text for the user: a fixed text for the network and server errors, otherwise the
     * error's own message (which is what the server reported).
     */
    public static String getErrorActionMessage(VolleyError error) {
        if (error == null) {
            return "未知错误";
        }
        if (error instanceof TimeoutError) {
            return "网络请求超时，请稍后重试";
        }
        if (error instanceof NoConnectionError) {
            return "网络不可用，请检查网络设置";
        }
        if (error instanceof NetworkError) {
            return "网络异常，请稍后重试";
        }
        if (error instanceof ServerError) {
            return "服务器繁忙，请稍后重试";
        }
        if (error instanceof ParseError) {
            return "数据解析出错";
        }
        String message = error.getMessage();
        return message != null && message.length() > 0 ? message : "未知错误";
    }

    /**
     * The text of {@link #getErrorActionMessage} followed by the HTTP status and the cause, for logs
     * and detailed toasts.
     */
    public static String getAllMessage(Context context, VolleyError error) {
        StringBuilder sb = new StringBuilder(getErrorActionMessage(error));
        if (error != null) {
            if (error.networkResponse != null) {
                sb.append(" (HTTP ").append(error.networkResponse.statusCode).append(')');
            } else if (error.errorCode != 0) {
                sb.append(" (").append(error.errorCode).append(')');
            }
            Throwable cause = error.getCause();
            if (cause != null && cause.getMessage() != null) {
                sb.append(": ").append(cause.getMessage());
            }
        }
        return sb.toString();
    }
}
