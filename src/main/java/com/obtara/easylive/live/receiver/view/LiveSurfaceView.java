/*
 * Renders live video on a SurfaceView by forwarding its holder's create, change and destroy events
 * to a LivePlayer, and places itself inside a RelativeLayout parent. setPlayer has to run before
 * the surface is created, or the creation never reaches the player. Surface size changes also go
 * to an optional SizeChangedCallback. showLayout fixes the view at full screen width, 150dp from
 * the top, with height equal to width times aspectRatio. After that, setAspectRatio recomputes the
 * layout right away.
 */
package com.obtara.easylive.live.receiver.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.live.receiver.player.LivePlayer;
import com.obtara.easylive.utils.AppContextHolder;
import com.obtara.easylive.utils.LevelIconUtils;
import com.obtara.easylive.utils.PrefsUtil;

public class LiveSurfaceView extends SurfaceView {

    private static final String TAG = "LiveSurfaceView";
    private LivePlayer        player;
    private Rect                layoutRect     = new Rect();
    /**
     * Read from preferences with the screen height as the default, and handed to the player as the
     * render height when the surface is created.
     */
    private int                 viewHeight     = PrefsUtil.getInt("decover_view_height", ScreenUtils.getScreenHeight());
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // The render area is reset to the full new surface size before the external callback
            // hears of it.
            if (player != null) {
                player.resetRenderSize(0, 0, width, height);
            }
            if (null != surfaceChangedCallback) {
                surfaceChangedCallback.onSizeChanged(width,height);
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            handleSurfaceCreated(holder);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Logger.log(TAG, "surfaceDestroyed");
            if (player != null) {
                player.onSurfaceDestroyed(holder.getSurface());
            }
        }
    };

    public LivePlayer getPlayer() {
        return player;
    }
    public void setPlayer(LivePlayer player) {
        this.player = player;
    }

    public void setSurfaceChangedCallback(SizeChangedCallback surfaceChangedCallback) {
        this.surfaceChangedCallback = surfaceChangedCallback;
    }

    private SizeChangedCallback surfaceChangedCallback;
    /**
     * Package-private, so only classes in this package can register a size callback.
     */
    interface SizeChangedCallback{
        void onSizeChanged(int width,int height);
    }

    public LiveSurfaceView(Context context) {
        super(context);
        init();
    }

    public LiveSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        // A translucent pixel format lets the surface carry alpha instead of being fully opaque.
        this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        this.getHolder().addCallback(surfaceCallback);
        this.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // A stored height of 0 would give the player an empty render height, so it falls back to
        // the screen height.
        if (viewHeight == 0) {
            viewHeight = ScreenUtils.getScreenHeight();
        }
    }

    public void handleSurfaceCreated(SurfaceHolder holder) {
        Logger.log(TAG, "surfaceCreated");
        if (player != null) {
            // The player first gets the screen width and stored height, then the render size is
            // reset to the surface frame's actual bounds.
            player.onSurfaceCreated(holder.getSurface(), ScreenUtils.getScreenWidth(), viewHeight);
            int v_width = holder.getSurfaceFrame().width();
            int v_height = holder.getSurfaceFrame().height();
            player.resetRenderSize(0, 0, v_width, v_height);
        }
    }

    /**
     * Stays false until showLayout runs. Until then, setAspectRatio only stores the value.
     */
    boolean layoutLocked = false;
    /**
     * Height over width; at this value a 1080 px wide view is 607 px tall, because 607.5 is
     * truncated by the int cast.
     */
    private float aspectRatio = 0.5625f;

    private void applyLayoutParams() {
        // The cast needs a RelativeLayout parent; any other parent type throws ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.leftMargin = layoutRect.left;
        params.topMargin = layoutRect.top;
        params.width = layoutRect.width();
        params.height = layoutRect.height();
        setLayoutParams(params);
    }

    public void showLayout() {
        layoutLocked = true;
        updateLayout();
    }

    public void setAspectRatio(float aspect) {
        // Only ratios in (0, 1] are accepted, so height never exceeds width; for example 16/9 ≈
        // 1.78 is ignored and the old ratio is kept.
        if (aspect > 1f || aspect <= 0f) {
            return;
        }
        aspectRatio = aspect;
        if (layoutLocked) {
            updateLayout();
        }
    }

    private void updateLayout() {
        int screenWidth = ScreenUtils.getScreenWidth();
        // Left 0, top 150dp, width screen width, height width times ratio; on a 1080 px screen at
        // density 3 the rect is (0, 450, 1080, 1057).
        setLayoutRegion(0, LevelIconUtils.dp2px(AppContextHolder.getContext(), 150.0f), screenWidth,
                (int) ((float) screenWidth * aspectRatio));
        applyLayoutParams();
        requestLayout();
    }

    /**
     * Right and bottom are derived from the origin plus size, so width() and height() return the
     * given values exactly.
     */
    public void setLayoutRegion(int leftPadding, int topPadding, int width, int height) {
        layoutRect.left = leftPadding;
        layoutRect.top = topPadding;
        layoutRect.right = layoutRect.left + width;
        layoutRect.bottom = layoutRect.top + height;
    }
}
