/*
 * Progress bar whose measured width is the progress fraction of a track as wide as the screen
 * minus 20dp. Each draw paints a translucent rounded track, then a rounded bar filled with one of
 * four tiled bitmaps; a handler advances frameIndex every 100 ms to cycle them, giving a moving
 * pattern. The first setProgress call starts the ticks and stopAnimation removes the pending one.
 */
package com.obtara.easylive.live.publisher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.tortavio.live.R;
import com.obtara.easylive.utils.ImageUtils;
import com.obtara.easylive.utils.SizeUtils;

import java.lang.ref.WeakReference;

public class DownloadProgressView extends AppCompatImageView {
    /**
     * Progress is a fraction of this: width = track width * progress / maxProgress.
     */
    private int maxProgress = 100;
    private int progress = 0;

    Paint backgroundPaint = new Paint();

    private BitmapShader shader0;
    private BitmapShader shader1;
    private BitmapShader shader2;
    private BitmapShader shader3;

    RectF backgroundRect;
    RectF progressRect;

    Paint paint0 = new Paint();
    Paint paint1 = new Paint();
    Paint paint2 = new Paint();
    Paint paint3 = new Paint();
    private ProgressHandler progressHandler;

    /**
     * Animation frame counter; stays -1 until the first tick, which is how setProgress knows to
     * start ticking.
     */
    long frameIndex = -1;

    int screenWidth;
    int screenHeight;


    private boolean animating = false;


    public DownloadProgressView(Context context) {
        super(context);
        initView();
    }

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DownloadProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void sendTick() {
        // The hasMessages check keeps a second chain of ticks from starting, since each handled
        // tick already schedules the next.
        if (progressHandler != null && !progressHandler.hasMessages(0)) {
            progressHandler.sendEmptyMessage(0);
        }
    }

    public void stopAnimation(){
        if (progressHandler != null) {
            // Removing the queued message ends the chain, because a tick is only rescheduled from
            // handleMessage.
            progressHandler.removeMessages(0);
        }
    }

    static class ProgressHandler extends Handler {

        /**
         * Weak reference so queued messages don't keep the view reachable; once it is collected,
         * the next tick returns without rescheduling and the chain stops.
         */
        private WeakReference<DownloadProgressView> viewRef;

        public ProgressHandler(DownloadProgressView view) {
            if (view == null) {
                return;
            }
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            DownloadProgressView view = viewRef.get();
            if (view == null) {
                return;
            }
            if (msg.what == 0) {
                // Advancing every 100 ms means a full four-frame cycle takes 400 ms.
                view.frameIndex++;
                view.invalidate();
                sendEmptyMessageDelayed(0, 100);
            }
        }
    }

    private void initView() {
        screenWidth = ScreenUtils.getScreenWidth();
        screenHeight = ScreenUtils.getScreenHeight();
        backgroundRect = new RectF();
        progressRect = new RectF();

        this.progressHandler = new ProgressHandler(this);

        backgroundPaint.setColor(getResources().getColor(R.color.el_white10));


        Bitmap sourceBit0 = ImageUtils.drawableToBitmap(getResources().getDrawable(R.drawable.el_live_miniplayer_download_progress0));
        // Scale that makes the first bitmap 50dp tall: a 100px bitmap with 50dp = 150px gives 1.5.
        // The same matrix is reused for the other three bitmaps.
        float scale = SizeUtils.dip2px(50) * 1f / sourceBit0.getHeight();
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        sourceBit0 = Bitmap.createBitmap(sourceBit0, 0, 0,
                sourceBit0.getWidth(), sourceBit0.getHeight(), matrix, false);
        // Tiles horizontally along the bar and clamps vertically.
        shader0 = new BitmapShader(sourceBit0, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);

        paint0.setShader(shader0);


        Bitmap sourceBit1 = ImageUtils.drawableToBitmap(getResources().getDrawable(R.drawable.el_live_miniplayer_download_progress1));
        Bitmap temp = Bitmap.createBitmap(sourceBit1, 0, 0,
                sourceBit1.getWidth(), sourceBit1.getHeight(), matrix, false);
        shader1 = new BitmapShader(temp, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);

        paint1.setShader(shader1);


        Bitmap sourceBit2 = ImageUtils.drawableToBitmap(getResources().getDrawable(R.drawable.el_live_miniplayer_download_progress2));
        temp = Bitmap.createBitmap(sourceBit2, 0, 0,
                sourceBit2.getWidth(), sourceBit2.getHeight(), matrix, false);
        shader2 = new BitmapShader(temp, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);

        paint2.setShader(shader2);


        Bitmap sourceBit3 = ImageUtils.drawableToBitmap(getResources().getDrawable(R.drawable.el_live_miniplayer_download_progress3));
        temp = Bitmap.createBitmap(sourceBit3, 0, 0,
                sourceBit3.getWidth(), sourceBit3.getHeight(), matrix, false);
        shader3 = new BitmapShader(temp, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);

        paint3.setShader(shader3);
    }

    public void setProgress(int progress) {
        // Ticking is started only while frameIndex is negative, that is, before the first tick has
        // run.
        if (frameIndex < 0) {
            sendTick();
        }
        this.progress = progress;
        // Width depends on progress, so a layout pass is needed rather than only a redraw.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's width spec: screen 1080px, 20dp = 60px and progress 40 give exactly
        // 1020 * 40 / 100 = 408px. Height is measured as usual.
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) ((screenWidth - SizeUtils.dip2px(20)) * progress * 1.0 / maxProgress),
                View.MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Track and bar are laid out at the full track width; only the part within the measured
        // progress width lies inside the view's bounds.
        backgroundRect.set(0, 0,
                screenWidth - SizeUtils.dip2px(20), canvas.getHeight());
        // A corner radius of half the height gives pill-shaped ends.
        canvas.drawRoundRect(backgroundRect, canvas.getHeight() / 2, canvas.getHeight() / 2, backgroundPaint);

        progressRect.set(0, 0,
                screenWidth - SizeUtils.dip2px(20), canvas.getHeight());

        // Frames 0 to 3 pick paint3 down to paint0. Before the first tick frameIndex is -1, and -1
        // % 4 is -1 in Java, so no case matches and only the track is drawn.
        switch ((int) (frameIndex % 4)) {
            case 0:
                canvas.drawRoundRect(progressRect, canvas.getHeight() / 2, canvas.getHeight() / 2, paint3);
                break;
            case 1:
                canvas.drawRoundRect(progressRect, canvas.getHeight() / 2, canvas.getHeight() / 2, paint2);
                break;
            case 2:
                canvas.drawRoundRect(progressRect, canvas.getHeight() / 2, canvas.getHeight() / 2, paint1);
                break;
            case 3:
                canvas.drawRoundRect(progressRect, canvas.getHeight() / 2, canvas.getHeight() / 2, paint0);
                break;
        }
        // Any image content is drawn on top of the bar.
        super.onDraw(canvas);
    }

}
