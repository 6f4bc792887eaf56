/*
 * Video host for the viewer screen that stacks three full-size children built by init: the player
 * surface, a hidden frame container for another video view, and a blurred backdrop image on top.
 * The LivePlayer.PlayerView callbacks and the show and hide methods switch which layer is visible
 * through runnables queued with SerializableUtils, and video size reports set the surface aspect
 * ratio and compute a top gap handed to LiveViewerActivity. init must run before setPlayer,
 * delayShowVideo or setSurfaceY, which use the surface without a null check; pause followed by
 * resume rebuilds all three children.
 */
package com.obtara.easylive.live.receiver.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.tortavio.live.R;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.live.receiver.activity.LiveViewerActivity;
import com.obtara.easylive.live.receiver.gift.ViewerPlayerController;
import com.obtara.easylive.live.receiver.player.LivePlayer;
import com.obtara.easylive.model.Rtmp;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.utils.AppContextHolder;
import com.obtara.easylive.utils.SerializableUtils;
import com.obtara.easylive.utils.SizeUtils;

/**
 * 视频播放视图
 */
public class LiveInfoView extends RelativeLayout implements LivePlayer.PlayerView {

    private static final String TAG = "LiveInfoView";
    private LivePlayer player;
    private LiveSurfaceView surfaceView;
    private ImageView backView;

    /**
     * Set by pause and consumed by resume, which rebuilds the children only when it is set.
     */
    private boolean paused;

    private View pkTopBar;
    private View pkBottomBar;
    private Context context;

    /**
     * True from showCoverImage until hide; isReady reports it.
     */
    private boolean videoHidden = false;
    private ViewerPlayerController playController;
    private FrameLayout agoraViewContainer;



    public synchronized LivePlayer getPlayer() {
        return player;
    }

    public synchronized void setPlayer(LivePlayer player) {
        this.player = player;
        surfaceView.setPlayer(player);
    }

    /**
     * Kept as video height over video width; replaced once onSizeChanged gets a nonzero width.
     */
    private float aspectRatio = 0.5625f;
    private int videoWidth;
    private int videoHeight;

    public LiveInfoView(Context context) {
        super(context);
        this.context = context;
    }

    public LiveInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public LiveInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void init() {
        if (isInEditMode()) {
            return;
        }
        addChildViews();

    }

    private void addChildViews() {
        surfaceView = new LiveSurfaceView(context);
        // Surface size changes reuse the last reported video size; until onSizeChanged has stored
        // one, both are 0 and updateTopMargin does nothing.
        surfaceView.setSurfaceChangedCallback(new LiveSurfaceView.SizeChangedCallback() {
            @Override
            public void onSizeChanged(int newWidth, int newHeight) {
                updateTopMargin(newWidth, newHeight, videoWidth, videoHeight);
            }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Later children draw on top, so the order is surface, then container, then backdrop; the
        // backdrop reuses this same params object.
        addView(surfaceView, params);

        agoraViewContainer = new FrameLayout(context);
        FrameLayout.LayoutParams coverContai = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(agoraViewContainer, coverContai);
        agoraViewContainer.setVisibility(View.GONE);

        backView = new ImageView(getContext());
        backView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(backView, params);
    }

    public void setBackViewUrl(String url, ImageManager.ImageType imageType) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ImageManager.loadBlurred(AppContextHolder.getAppContext(), backView, url, imageType);
    }

    public void pause() {
        paused = true;

        if (null != surfaceView) {
            surfaceView.showLayout();
        }
    }

    public void resume() {
        if (paused) {
            // Rebuilding drops every child, pk bars included, and creates a new container, so a
            // container obtained earlier from getAgoroViewParent is no longer attached.
            removeAllViews();
            addChildViews();
            paused = false;
        }
        if (null != surfaceView) {
            surfaceView.setPlayer(player);
        }
    }

    /**
     * 延迟显示
     */
    public void delayShowVideo() {
        surfaceView.setVisibility(GONE);
        SerializableUtils.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        surfaceView.setVisibility(VISIBLE);
                    }
                }, 1000);
    }

    public void playStream(Rtmp rtmp) {
        // Starts only when a controller is set and its player is idle or buffering; calls while it
        // plays smoothly are ignored.
        if (null != playController && (!playController.isPlayerPlaying() || playController.isPlayerBuffering())) {
            playController.startPlay(rtmp);
        }
    }

    public void setPlayController(ViewerPlayerController playController) {
        this.playController = playController;
    }



    @Override
    public synchronized boolean isReady() {
        return videoHidden;
    }

    @Override
    public synchronized void setUnmuteCallback(final LivePlayer.UnmuteCallback callback) {
        Logger.log(TAG, "enter showVideoView");
        // The queued work makes the surface visible and hides the container and backdrop before
        // onUnmute runs, so the callback sees the video layer showing.
        SerializableUtils.post(new Runnable() {
            @Override
            public void run() {
                if (null != surfaceView && surfaceView.getVisibility() != View.VISIBLE) {
                    surfaceView.setVisibility(View.VISIBLE);
                }
                Logger.log(TAG, "videoView visible");
                agoraViewContainer.setVisibility(View.GONE);
                backView.setVisibility(GONE);
                if (null != callback) {
                    callback.onUnmute();
                }
            }
        });
    }


    public void showCoverView() {
        // A detached container is re-added, which puts it above the backdrop; 100 ms later the
        // backdrop and surface are hidden and the container shown.
        if (agoraViewContainer != null && agoraViewContainer.getParent() == null) {
            FrameLayout.LayoutParams coverContai = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            addView(agoraViewContainer, coverContai);
        }
        SerializableUtils.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        backView.setVisibility(GONE);
                        if (null != surfaceView) {
                            surfaceView.setVisibility(View.GONE);
                        }
                        if (agoraViewContainer != null) {
                            agoraViewContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }, 100);
    }

    public synchronized void showCoverImage() {
        // The flag changes at once, but the backdrop is hidden only 10 ms later on the queue; hide
        // does the reverse.
        videoHidden = true;
        SerializableUtils.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        Logger.log(TAG, "hideVideoView");
                        backView.setVisibility(GONE);
                    }
                }, 10);
    }

    @Override
    public synchronized void hide() {
        videoHidden = false;
        SerializableUtils.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        Logger.log(TAG, "hideVideoView");
                        backView.setVisibility(View.VISIBLE);
                    }
                }, 10);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onSizeChanged(int type, final int width) {
        Logger.log("LiveInfoView", "video width:" + type + ",video height:" + width);
        // The first argument is stored as the video width and the second as the video height,
        // matching the log line above.
        this.videoWidth = type;
        this.videoHeight = width;
        // A zero width stores the sizes but keeps the previous aspect ratio. Example: 720 x 1280
        // gives 1280 / 720, about 1.78.
        if (type == 0) {
            return;
        }
        aspectRatio = (float) (width * 1.0 / type);
        SerializableUtils.post(new Runnable() {
            @Override
            public void run() {
                if (null != surfaceView) {
                    surfaceView.setAspectRatio(aspectRatio);
                }
                int surfaceWidth = surfaceView.getWidth();
                // 第一次surfaceWidth=0，
                surfaceWidth = surfaceWidth == 0 ? ScreenUtils.getScreenWidth() : surfaceWidth;
                int surfaceHeight = surfaceView.getHeight();

                // A surface not yet laid out falls back to the screen size in both directions.
                surfaceHeight = surfaceHeight == 0 ? ScreenUtils.getScreenHeight() : surfaceHeight;
                LiveInfoView.this.updateTopMargin(surfaceWidth, surfaceHeight, type, width);

                // The activity gets the video size with zeros in the last two slots, which
                // onFpsChanged fills instead.
                if (context != null && context instanceof LiveViewerActivity) {
                    ((LiveViewerActivity) context).onViewerLayoutChanged(type, width, 0, 0);
                }
            }
        });
    }

    /**
     * 根据画面与视频尺寸计算顶部间距并通知Activity
     */
    protected void updateTopMargin(int frameWidth, int frameHeight, int videoWidth, int videoHeight) {
        // All four sizes must be nonzero. When the frame is at least as tall for its width as the
        // video, the video is scaled by frameHeight / videoHeight and half its overflowing width
        // is subtracted; otherwise it is scaled by frameWidth / videoWidth. Example: frame 1080 x
        // 1920 and video 720 x 1280 give ratio 1.78, the first branch: 720 x 130 / 375 x 1.5 =
        // 374.4, overflow (720 - 720) / 2 = 0, so with a 20 px margin the gap is 394.
        if (frameWidth != 0 && frameHeight != 0 && videoWidth != 0 && videoHeight != 0) {
            int gap = 0;
            double ratio = frameHeight * 1.0 / frameWidth;
            float margin = SizeUtils.dip2px(10);
            if ((float) ratio >= aspectRatio) {
                gap = (int) (videoWidth * 130.0f / 375.0f * (frameHeight * 1.0f / videoHeight) - Integer
                        .valueOf((int) ((videoWidth - (videoHeight * frameWidth / frameHeight)) * 1.0 / 2.0 * (frameHeight
                                * 1.0 / videoHeight)))
                        + margin);
            } else {
                gap = (int) (frameWidth * 1.0f / videoWidth * 130.0f
                        * (float) videoHeight / 667.0f + margin);
            }

            // Only a nonzero gap reaches the activity, and only when the context is a
            // LiveViewerActivity.
            if (gap != 0 && context != null && context instanceof LiveViewerActivity) {
                ((LiveViewerActivity) context).setCurrentIndex(gap);
            }
        }
    }

    @Override
    public void onFpsChanged(final int fps, final int width) {
        SerializableUtils.post(new Runnable() {
            @Override
            public void run() {
                if (context != null && context instanceof LiveViewerActivity) {
                    // The second value is capped at 24 before it is passed on, e.g. 30 becomes 24
                    // and 15 stays 15.
                    if (width > 24) {
                        ((LiveViewerActivity) context).onViewerLayoutChanged(0, 0, fps, 24);
                    } else {
                        ((LiveViewerActivity) context).onViewerLayoutChanged(0, 0, fps, width);
                    }
                }
            }
        });
    }

    public void clearSurfaceCallback(){
        if (null != surfaceView) {
            // After this, surface size changes no longer recompute the top gap.
            surfaceView.setSurfaceChangedCallback(null);
        }
    }

    public FrameLayout getAgoroViewParent(){
        return agoraViewContainer;
    }

    @Override
    public void onPlaybackReady() {
        // surface仍挂在视图上时，重新走一遍surface创建流程
        if (null != surfaceView && surfaceView.getParent() != null) {
            surfaceView.handleSurfaceCreated(surfaceView.getHolder());
        }
    }

    public void setSurfaceY(int y) {
        surfaceView.setY(y);
        surfaceView.requestLayout();
    }

    /**
     * pk bar 高度
     */
    public void setPkBarHeight(int height) {
        if (height > 0) {
            // Each positive call replaces the pair of bars added before it.
            removePkBars();
            pkBottomBar = new View(getContext());
            pkBottomBar.setBackgroundResource(R.drawable.el_pk_bg);
            // With no rule set, RelativeLayout puts this bar at the top, height pixels tall.
            addView(pkBottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, height));
            pkTopBar = new View(getContext());
            pkTopBar.setBackgroundResource(R.drawable.el_pk_bg);
            LayoutParams linearParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Example: screen width 1080 gives 1080 x 130 / 188 = 746 with integer division, so
            // with height 100 the second bar starts 846 px down and fills the rest of the view.
            linearParams.topMargin = height + ScreenUtils.getScreenWidth() * 130 / 188;
            addView(pkTopBar, linearParams);
        } else {
            removePkBars();
        }
    }

    public void removePkBars() {
        if (pkTopBar != null && pkTopBar.getParent() != null) {
            removeView(pkTopBar);
        }
        if (pkBottomBar != null && pkBottomBar.getParent() != null) {
            removeView(pkBottomBar);
        }
    }


}
