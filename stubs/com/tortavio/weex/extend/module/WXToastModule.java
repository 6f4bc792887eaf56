// Stand-in for com.tortavio.weex.extend.module.WXToastModule, part of the maker's Weex library that the tree lacks:
// the "toast" module.
package com.tortavio.weex.extend.module;

import android.text.TextUtils;
import android.widget.Toast;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

public class WXToastModule extends WXModule {

    @JSMethod
    public void show(String message) {
        if (mWXSDKInstance == null || mWXSDKInstance.getContext() == null || TextUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(mWXSDKInstance.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
