/*
 * Builds the holder by loading two frame animations from drawable resources. They are kept in
 * fields together with the context that loaded them.
 */
package com.obtara.easylive.live.helper;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;

import com.tortavio.live.R;

public class ZanAnimationHolder {
    private Context context;
    private AnimationDrawable zanAnimation;
    private AnimationDrawable cancelZanAnimation;

    public ZanAnimationHolder(Context context) {
        this.context = context;
        // The casts need each resource to be an animation-list drawable; any other drawable type
        // throws ClassCastException here, while the holder is being built.
        zanAnimation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.el_video_zan_anim);
        cancelZanAnimation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.el_video_cancle_zan_anim);
    }


}
