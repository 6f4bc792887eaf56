// Stand-in for com.tortavio.weex.extend.module.WXELAlertModule, part of the maker's Weex library that the tree lacks:
// the "elalert" module, a confirm dialog whose answer ("ok" or "cancel") goes back to the page.
package com.tortavio.weex.extend.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class WXELAlertModule extends WXModule {

    @JSMethod
    public void alert(String title, String message, String okTitle, String cancelTitle, final JSCallback callback) {
        if (mWXSDKInstance == null || !(mWXSDKInstance.getContext() instanceof Activity)
                || ((Activity) mWXSDKInstance.getContext()).isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mWXSDKInstance.getContext())
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(okTitle == null ? "确定" : okTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(callback, "ok");
                    }
                });
        if (cancelTitle != null) {
            builder.setNegativeButton(cancelTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    answer(callback, "cancel");
                }
            });
        }
        builder.show();
    }

    private static void answer(JSCallback callback, String result) {
        if (callback != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("result", result);
            callback.invoke(data);
        }
    }
}
