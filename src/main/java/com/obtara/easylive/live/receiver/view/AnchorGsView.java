/*
 * Frame layout that inflates one layout into itself, keeps the image view found in it, and shows a
 * blurred version of a remote image there through ImageManager. Every constructor chains to the
 * three-argument one, which builds the view, so loadHeadImage and setGsIvVisible can be called
 * right after construction.
 */
package com.obtara.easylive.live.receiver.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tortavio.live.R;
import com.obtara.easylive.net.manager.ImageManager;

/**
 * Function:  主播高斯模糊
 */
public class AnchorGsView extends FrameLayout {
    private ImageView headImage;

    public AnchorGsView(@NonNull Context context) {
        this(context, null);
    }

    public AnchorGsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnchorGsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with attachToRoot true returns this view itself, so findViewById searches the
        // freshly inflated children for the image view.
        headImage = (ImageView) LayoutInflater.from(context).inflate(R.layout.el_anchor_gs, this, true)
                .findViewById(R.id.anchor_head_gs_iv);
        headImage.setBackgroundResource(R.color.el_live_room_bg);
    }

    public void loadHeadImage(Context context, String url) {
        ImageManager.loadBlurred(context, headImage, url, ImageManager.ImageType.SMALL);
    }

    public void setGsIvVisible(boolean isVisible) {
        headImage.setVisibility(isVisible ? VISIBLE : GONE);
    }

}
