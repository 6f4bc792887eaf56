/*
 * Small co-host window that inflates its own layout and shows one of several states by toggling
 * the visibility of its child views: connecting, live video, or the audio state with the user's
 * avatar. attachTo pins it to the bottom-right corner of a FrameLayout or RelativeLayout parent. A
 * tap on the close icon is forwarded to a CloseListener set through the setter.
 */
package com.obtara.easylive.live.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.model.mc.MCUser;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.utils.SizeUtils;

/**
 * 连麦小视图
 */
public class MultiLiveChildView extends RelativeLayout {

    protected ImageView userHead;//无视频时显示的头像
    protected ImageView connectingIcon;//联网时特定图标
    protected TextView userName;//用户名称
    /**
     * Public so callers can add the video surface into it directly.
     */
    public FrameLayout videoParent;//视频父组件，用于负责添加视频
    protected ImageView closeIcon;
    /**
     * May be null. Until it is set, taps on the close icon do nothing.
     */
    private CloseListener closeListener;
    protected FrameLayout audioWave;
    protected ImageView waveImage;
    protected RelativeLayout rdView;

    public interface CloseListener {
        void onClose();
    }

    public void setmOnCloseChildViewListeners(CloseListener listener) {
        this.closeListener = listener;
    }

    public MultiLiveChildView(Context context) {
        super(context);
        initView(context);
    }

    public MultiLiveChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MultiLiveChildView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this view as the root attaches the layout's children directly to this
        // view, so the returned view is this.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_lianmai_view, this);
        rdView = (RelativeLayout) view.findViewById(R.id.lianmai_rd_view);
        userHead = (ImageView) view.findViewById(R.id.lianmai_user_head);
        connectingIcon = (ImageView) view.findViewById(R.id.lianmai_connecting_icon);
        userName = (TextView) view.findViewById(R.id.lianmai_user_name);
        videoParent = (FrameLayout) view.findViewById(R.id.lianmai_video_parent);
        closeIcon = (ImageView) view.findViewById(R.id.lianmai_close_icon);
        audioWave = (FrameLayout) view.findViewById(R.id.lianmai_audio_wave);
        waveImage = (ImageView) view.findViewById(R.id.lianmai_wave_img);
        // The listener is read when the tap happens, so one registered after initView still
        // receives the tap.
        closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
    }

    /**
     * Removing this view from the target first lets a repeat call on the same parent re-add it
     * without an "already has a parent" error. If the view currently sits in a different parent,
     * callers must detach it from that parent first.
     */
    public void attachTo(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }
        viewGroup.removeView(this);
        // FrameLayout positions children with gravity, while RelativeLayout uses parent-alignment
        // rules. For any other parent type the view is removed and not added again.
        if (viewGroup instanceof FrameLayout) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            params.rightMargin = SizeUtils.getDimenPixelSize(getContext(), R.dimen.lianmai_view_margin_right);
            params.bottomMargin = SizeUtils.getDimenPixelSize(getContext(), R.dimen.lianmai_view_margin_bottom);
            viewGroup.addView(this, params);
        } else if (viewGroup instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.rightMargin = SizeUtils.getDimenPixelSize(getContext(), R.dimen.lianmai_view_margin_right);
            params.bottomMargin = SizeUtils.getDimenPixelSize(getContext(), R.dimen.lianmai_view_margin_bottom);
            viewGroup.addView(this, params);
        }
    }

    /**
     * 切换视频显示
     */
    public void setVideoVisible(boolean videoVisible) {
        // The video container and the rdView are always shown or hidden together.
        videoParent.setVisibility(videoVisible ? View.VISIBLE : View.GONE);
        rdView.setVisibility(videoVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * 显示连接中的状态
     */
    public void showConnecting() {
        userHead.setVisibility(View.GONE);
        audioWave.setVisibility(View.GONE);
        closeIcon.setVisibility(View.GONE);
        connectingIcon.setVisibility(View.VISIBLE);
        userName.setVisibility(View.VISIBLE);
        userName.setText(R.string.lianmai_connecting);
        // Dims the "connecting" label. showUser sets the alpha back to 1.
        userName.setAlpha(0.5f);
        // INVISIBLE hides the video but keeps its space in the layout, unlike GONE.
        videoParent.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示视频连线状态
     */
    public void showVideoClose() {
        userHead.setVisibility(View.GONE);
        audioWave.setVisibility(View.GONE);
        connectingIcon.setVisibility(View.GONE);
        userName.setVisibility(View.GONE);
        videoParent.setVisibility(View.VISIBLE);
        // Uses the video-style close icon, whereas showUser switches to the audio-style icon.
        closeIcon.setImageResource(R.drawable.ic_video_close);
        closeIcon.setVisibility(View.VISIBLE);
    }


    /**
     * user must be non-null. The avatar shows the default header image until the photo loads.
     */
    public void showUser(MCUser user) {
        userHead.setVisibility(View.VISIBLE);
        ImageManager.loadUrlWithPlaceholder(
                getContext(),
                userHead,
                user.headphoto,
                R.drawable.el_default_header, ImageManager.ImageType.TINY);
        connectingIcon.setVisibility(View.GONE);
        closeIcon.setImageResource(R.drawable.ic_audio_close);
        userName.setVisibility(View.VISIBLE);
        audioWave.setVisibility(View.VISIBLE);
        userName.setText(user.nickname);
        userName.setAlpha(1f);
        videoParent.setVisibility(View.INVISIBLE);
    }

    /**
     * 连麦中，是否显示关闭按钮
     */
    public void setCloseVisible(boolean visible) {
        // Null check for closeIcon, which initView assigns from the inflated layout.
        if (closeIcon != null) {
            closeIcon.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * 开始播放波形动画
     */
    public void startWaveAnimation() {
        if (waveImage == null) return;
        // Sets a fresh drawable on every call, so the animation starts again from its first frame.
        // The cast requires the resource to be an animation-list.
        waveImage.setImageDrawable(getResources().getDrawable(R.drawable.el_audio_connecting));
        AnimationDrawable animationDrawable = (AnimationDrawable)waveImage.getDrawable();
        animationDrawable.start();
    }

    /**
     * 已添加到父布局时隐藏视频画面
     */
    public void hideVideoIfAttached() {
        // Does nothing while the view is not attached to any parent.
        if (getParent() != null) {
            setVideoVisible(false);
        }
    }
}
