// Stand-in for com.tortavio.weex.extend.adapter.ImageAdapter, part of the maker's Weex library that the tree lacks:
// loads the images of page elements with Glide.
package com.tortavio.weex.extend.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;

public class ImageAdapter implements IWXImgLoaderAdapter {

    @Override
    public void setImage(String url, ImageView view, WXImageQuality quality, WXImageStrategy strategy) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            view.setImageDrawable(null);
            return;
        }
        if (strategy != null && strategy.isGif) {
            Glide.with(view.getContext()).asGif().load(url).into(view);
        } else {
            Glide.with(view.getContext()).load(url).into(view);
        }
    }
}
