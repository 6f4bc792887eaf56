/*
 * Describes one background image in two sizes, each given either as a URL string or as an Android
 * drawable resource id. A resource id of 0 means "use the URL", and every method branches on that
 * test. Render and URI methods turn either form into something an ImageView or Uri consumer can
 * use. getImageKey derives a short name from the big URL alone.
 */
package com.obtara.easylive.model.live;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.utils.AppContextHolder;

import java.io.Serializable;

/**
 * 背景图片项，支持网络地址或本地资源
 */
public class AudioBgItem implements Serializable {
    private String bigImgUrl;
    private String smallImgUrl;
    /**
     * A value of 0 means no resource, so the matching URL is used instead.
     */
    private int bigImgRes;
    private int smallImgRes;

    /**
     * Leaves both resource ids at 0, so every method falls back to the URLs.
     */
    public AudioBgItem(String bigImgUrl, String smallImgUrl) {
        this.bigImgUrl = bigImgUrl;
        this.smallImgUrl = smallImgUrl;
    }

    /**
     * Sets no small URL, so small-image lookups rely on smallImgRes.
     */
    public AudioBgItem(String bigImgUrl, int bigImgRes, int smallImgRes) {
        this.bigImgUrl = bigImgUrl;
        this.bigImgRes = bigImgRes;
        this.smallImgRes = smallImgRes;
    }

    /**
     * A resource id is set directly on the view; otherwise ImageManager loads the parsed URL into
     * it.
     */
    public void renderBigImage(Context mContext, ImageView photoImage) {
        if (bigImgRes == 0) {
            ImageManager.loadImage(mContext, photoImage, Uri.parse(bigImgUrl));
        } else {
            photoImage.setImageResource(bigImgRes);
        }
    }

    public Uri getBigImageUri() {
        if (bigImgRes == 0) {
            return Uri.parse(bigImgUrl);
        }
        return Uri.parse("android.resource://" +
                AppContextHolder.getContext().getResources().getResourcePackageName(bigImgRes) + "/" +
                AppContextHolder.getContext().getResources().getResourceTypeName(bigImgRes) + "/" +
                AppContextHolder.getContext().getResources().getResourceEntryName(bigImgRes));
    }

    /**
     * Same resource-or-URL rule as getBigImageUri, applied to the small image.
     */
    public Uri getSmallImageUri() {
        if (smallImgRes == 0) {
            return Uri.parse(smallImgUrl);
        } else {
            return Uri.parse("android.resource://" +
                    AppContextHolder.getContext().getResources().getResourcePackageName(smallImgRes) + "/" +
                    AppContextHolder.getContext().getResources().getResourceTypeName(smallImgRes) + "/" +
                    AppContextHolder.getContext().getResources().getResourceEntryName(smallImgRes));
        }
    }

    public String getImageKey() {
        if (!TextUtils.isEmpty(bigImgUrl)) {
            int index = bigImgUrl.lastIndexOf("/");
            // Keeps the text after the last slash and strips ".png": for example, a/b/bg_01.png
            // gives bg_01.
            return bigImgUrl.substring(index + 1).replace(".png", "");
        }
        // A null or empty big URL gives an empty key.
        return "";
    }
}
