/*
 * Renders live video on a TextureView by wrapping its SurfaceTexture in a Surface and forwarding
 * that Surface to a LivePlayer. The Surface is kept in a field so the destroy event hands the
 * player the same object it got on creation, and so getSurface can expose it. A Surface is built
 * only if a player is set when the texture becomes available. Without one, the field keeps its
 * earlier value, or null.
 */
package com.obtara.easylive.live.receiver.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.obtara.easylive.live.receiver.player.LivePlayer;

public class LiveTextureView extends TextureView {

    private LivePlayer player;
    private Surface    surface;

    public LivePlayer getPlayer() {
        return player;
    }

    public void setPlayer(LivePlayer player) {
        this.player = player;
    }

    public LiveTextureView(Context context) {
        super(context);
        initListener();
    }

    public LiveTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListener();
    }

    public LiveTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListener();
    }

    private void initListener() {
        this.setSurfaceTextureListener(surfaceTextureListener);
    }

    private SurfaceTextureListener surfaceTextureListener = new SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (player != null) {
                LiveTextureView.this.surface = new Surface(surface);
                // The player is given the full screen width and height here, not the texture's
                // width and height; the later size-changed event supplies the actual render size.
                player.onSurfaceCreated(LiveTextureView.this.surface, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            if (player != null) {
                player.resetRenderSize(0, 0, width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if (player != null) {
                player.onSurfaceDestroyed(LiveTextureView.this.surface);
            }
            // Returning true lets the TextureView release the SurfaceTexture itself; nothing may
            // render into it after this.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    /**
     * Returns the Surface built at the most recent texture availability while a player was set, or
     * null before that.
     */
    public Surface getSurface() {
        return surface;
    }
}
