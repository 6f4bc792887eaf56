// Stand-in for com.tortavio.weex.extend.adapter.GifImage4Weex, part of the maker's Weex library that the tree lacks:
// the "gifimage" page element, an ImageView that plays the GIF at its "src" through the engine's image adapter.
package com.tortavio.weex.extend.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

public class GifImage4Weex extends WXComponent<ImageView> {

    public GifImage4Weex(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected ImageView initComponentHostView(Context context) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return view;
    }

    @WXComponentProp(name = "src")
    public void setSrc(String src) {
        IWXImgLoaderAdapter adapter = WXSDKEngine.getIWXImgLoaderAdapter();
        if (adapter == null || getHostView() == null) {
            return;
        }
        WXImageStrategy strategy = new WXImageStrategy();
        strategy.isGif = true;
        adapter.setImage(src, getHostView(), WXImageQuality.ORIGINAL, strategy);
    }
}
