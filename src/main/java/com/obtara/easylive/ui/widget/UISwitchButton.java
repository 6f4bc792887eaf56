/*
 * An on/off switch drawn from bitmaps: a green or white track and a thumb that slides between the
 * track's two ends. The class keeps its own checked flag and listener fields, so isChecked,
 * setChecked and the listeners all run through the code here. A short touch counts as a tap and
 * animates to the opposite state. A drag moves the thumb with the finger, and on release the thumb
 * animates to the side it is nearer. The animation is a chain of handler messages about 16 ms
 * apart, and it changes the checked state only when the thumb reaches an end.
 */
package com.obtara.easylive.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CompoundButton;

import com.tortavio.base.R;
import com.obtara.easylive.utils.SizeUtils;

public class UISwitchButton extends AppCompatCheckBox {
    /**
     * Alpha is fully opaque while enabled. setEnabled lowers it to 85 of 255, and onDraw applies
     * it to the whole switch.
     */
    private final int enabledAlpha = 255;
    private int alpha = enabledAlpha;
    private boolean checked;
    private float bitmapWidth, bitmapHeight, thumbWidth;
    /**
     * thumbX is the left edge of the drawn thumb. It ranges from 0 to the track width minus the
     * thumb width.
     */
    private float thumbMinX, thumbMaxX, thumbX;
    /**
     * animSpeed is a signed speed in pixels per second (plus or minus animDistance). animPosition
     * is the thumb's x position while an animation runs.
     */
    private float animPosition, animSpeed, animDistance;
    /**
     * Animation speed in dp per second, converted to pixels in init.
     */
    private final float animDistanceDp = 350f;
    private final int defaultWidth = SizeUtils.dip2px(46);
    private final int defaultHeight = SizeUtils.dip2px(28);
    private RectF bounds;
    private Paint paint;
    private Bitmap checkedBgBitmap, uncheckedBgBitmap,
            thumbNormalBitmap, thumbPressedBitmap, backgroundBitmap,
            thumbBitmap;
    /**
     * notifying blocks nested listener calls. targetChecked is the side a drag will settle on.
     */
    private boolean animating, targetChecked, notifying;
    private float downX, downY;
    private int touchSlop;
    private PerformClickTask performClickTask;
    /**
     * A single shared task, so removeMessages in startAnimation can find its pending step by
     * object identity.
     */
    private final AnimationTask animationTask = new AnimationTask();

    private CompoundButton.OnCheckedChangeListener
            onCheckedChangeListener, onCheckedChangeWidgetListener;
    /**
     * The longest press, in ms, that still counts as a tap.
     */
    private int tapDuration;
    private float downThumbX;

    public UISwitchButton(Context context) {
        this(context, null);
    }

    public UISwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public UISwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        paint = new Paint();
        paint.setColor(0xFFFFFFFF);

        Resources res = context.getResources();
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.UISwitchButton);
        int w = arr.getDimensionPixelSize(R.styleable.UISwitchButton_bmWidth, 0);
        int h = arr.getDimensionPixelSize(R.styleable.UISwitchButton_bmHeight, 0);
        arr.recycle();
        // A custom size keeps the default width-to-height ratio, about 1.64, by shrinking the side
        // that is too long. For example, 200 x 40 px has ratio 5, so w becomes (int)(40 * 1.64...)
        // = 65.
        if (w > 0 && h > 0) {
            float defaultScale = defaultWidth / (float) defaultHeight;
            float scale = w / (float) h;
            if (scale > defaultScale) {
                w = (int) (h * defaultScale);
            } else if (scale < defaultScale) {
                h = (int) (w / defaultScale);
            }
        } else {
            w = defaultWidth;
            h = defaultHeight;
        }

        ViewConfiguration config = ViewConfiguration.get(context);
        // The platform's pressed-state duration plus its tap timeout.
        tapDuration = ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getTapTimeout();
        touchSlop = config.getScaledTouchSlop();

        checkedBgBitmap = BitmapFactory.decodeResource(res, R.drawable.el_switch_btn_bg_green);
        uncheckedBgBitmap = BitmapFactory.decodeResource(res, R.drawable.el_switch_btn_bg_white);
        thumbNormalBitmap = BitmapFactory.decodeResource(res, R.drawable.el_switch_btn_normal);
        thumbPressedBitmap = BitmapFactory.decodeResource(res, R.drawable.el_switch_btn_pressed);
        // The tracks are scaled to w x h and the thumbs to an h x h square, so the thumb fills the
        // track's height.
        checkedBgBitmap = Bitmap.createScaledBitmap(checkedBgBitmap, w, h, true);
        uncheckedBgBitmap = Bitmap.createScaledBitmap(uncheckedBgBitmap, w, h, true);
        thumbNormalBitmap = Bitmap.createScaledBitmap(thumbNormalBitmap, h, h, true);
        thumbPressedBitmap = Bitmap.createScaledBitmap(thumbPressedBitmap, h, h, true);
        thumbBitmap = thumbNormalBitmap;

        // checked can already be true here, because the superclass constructor may call the
        // overridden setChecked before init runs. The track and thumb position are derived from
        // it.
        backgroundBitmap = checked ? checkedBgBitmap : uncheckedBgBitmap;
        bitmapWidth = checkedBgBitmap.getWidth();
        bitmapHeight = checkedBgBitmap.getHeight();
        thumbWidth = thumbNormalBitmap.getWidth();
        thumbMinX = 0;
        // For example, a 46-wide track with a 28-wide thumb gives thumbMaxX 18.
        thumbMaxX = bitmapWidth - thumbWidth;
        thumbX = checked ? thumbMaxX : thumbMinX;

        float density = res.getDisplayMetrics().density;
        // At density 3, 350 dp gives 1050 px per second, so each 16 ms step moves the thumb 16.8
        // px.
        animDistance = (int) (density * animDistanceDp + 0.5f);
        // Bounds of the alpha layer in onDraw, matching the measured size.
        bounds = new RectF(0, 0, bitmapWidth, bitmapHeight);
    }

    @Override
    public void setEnabled(boolean enabled) {
        alpha = enabled ? enabledAlpha : 85;
        super.setEnabled(enabled);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    /**
     * Used when an animation reaches an end. The state change and the listener calls happen 10 ms
     * later, on a separate message.
     */
    private void setCheckedDelayed(final boolean b) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setChecked(b);
            }
        }, 10);

    }

    @Override
    public void setChecked(boolean b) {
        // Passing the current value does nothing and notifies no one. A real change snaps the
        // thumb to the matching end and swaps the track bitmap.
        if (checked != b) {
            checked = b;
            thumbX = checked ? thumbMaxX : thumbMinX;
            backgroundBitmap = checked ? checkedBgBitmap : uncheckedBgBitmap;
            invalidate();
            // Avoid infinite recursions if setChecked() is called from a listener
            if (notifying) return;
            // If a listener calls setChecked during notification, the state still changes and
            // redraws, but no further callbacks fire.
            notifying = true;
            if (onCheckedChangeListener != null)
                onCheckedChangeListener.onCheckedChanged(this, checked);
            if (onCheckedChangeWidgetListener != null)
                onCheckedChangeWidgetListener.onCheckedChanged(this, checked);
            notifying = false;
        }
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    /**
     * A package-private second listener, notified after the public one.
     */
    void setOnCheckedChangeWidgetListener(OnCheckedChangeListener listener) {
        onCheckedChangeWidgetListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int ea = e.getAction();
        float curX = e.getX();
        float curY = e.getY();
        // The deltas are measured from the last DOWN position. On DOWN itself they come from the
        // previous gesture, but that case does not use them.
        float deltaX = Math.abs(curX - downX);
        float deltaY = Math.abs(curY - downY);

        switch (ea) {
            case MotionEvent.ACTION_DOWN: {
                ViewParent parent = getParent();
                if (parent != null) {
                    // Stops a scrolling parent from taking over the gesture, so horizontal drags
                    // reach the switch.
                    parent.requestDisallowInterceptTouchEvent(true);
                }

                downX = curX;
                downY = curY;
                thumbBitmap = isEnabled() ? thumbPressedBitmap : thumbNormalBitmap;
                // A drag starts from the resting end of the current state, not from a thumb that
                // is mid-animation.
                downThumbX = checked ? thumbMaxX : thumbMinX;
                targetChecked = checked;
                break;
            }
            case MotionEvent.ACTION_UP: {
                thumbBitmap = thumbNormalBitmap;
                float time = e.getEventTime() - e.getDownTime();
                // A tap needs both deltas under the touch slop and a duration under tapDuration.
                // Anything else is treated as a drag.
                if (deltaY < touchSlop && deltaX < touchSlop && time < tapDuration) {
                    if (performClickTask == null)
                        performClickTask = new PerformClickTask();
                    // If posting fails, performClick runs right away.
                    if (!post(performClickTask))
                        performClick();
                } else {
                    // After a drag, the thumb animates to the side its centre passed.
                    // targetChecked keeps the last MOVE's value, or the current state if no
                    // MOVE arrived.
                    startAnimation(targetChecked);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                e.getEventTime();
                e.getDownTime();
                // The thumb follows the finger from where the drag began, clamped to the range
                // thumbMinX to thumbMaxX.
                thumbX = downThumbX + e.getX() - downX;
                if (thumbX >= thumbMaxX) {
                    thumbX = thumbMaxX;
                }
                if (thumbX <= thumbMinX) {
                    thumbX = thumbMinX;
                }
                // True once the thumb's centre passes the track's centre. For example, a track of
                // 46 and a thumb of 28 give a threshold of 9 for the left edge.
                targetChecked = thumbX > bitmapWidth / 2f - thumbWidth / 2f;
                break;
        }
        invalidate();
        // Returning false while disabled means the rest of the gesture is not delivered after
        // DOWN.
        return isEnabled();
    }

    @Override
    public boolean performClick() {
        // The checked flag changes only when the animation reaches an end, not here.
        startAnimation(!checked);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws into an offscreen layer at the current alpha so that the track and thumb fade
        // together.
        canvas.saveLayerAlpha(bounds, alpha, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
        canvas.drawBitmap(thumbBitmap, thumbX, 0, paint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size comes only from the bitmaps, so measure specs such as match_parent have no
        // effect.
        setMeasuredDimension((int) bitmapWidth, (int) bitmapHeight);
    }

    private void startAnimation(boolean toChecked) {
        // Drops any pending step of an earlier animation so that two chains never run at once.
        handler.removeMessages(1000, animationTask);
        animating = true;
        // Only the direction depends on the target. Motion starts from the current thumb position
        // at full speed, so a drag released near an end finishes sooner.
        animSpeed = (toChecked ? animDistance : -animDistance);
        animPosition = thumbX;
        // The first step runs synchronously, and later steps come from handler messages.
        animationTask.run();
    }

    private void stopAnimation() {
        animating = false;
    }

    private void animationStep() {
        // advance by one 16 ms frame
        animPosition += animSpeed * 16f / 1000f;
        // Reaching either end clamps the position, stops the chain and schedules the matching
        // checked state. This is the only point where a tap or drag changes checked.
        if (animPosition <= thumbMinX) {
            stopAnimation();
            animPosition = thumbMinX;
            setCheckedDelayed(false);
        } else if (animPosition >= thumbMaxX) {
            stopAnimation();
            animPosition = thumbMaxX;
            setCheckedDelayed(true);
        }
        thumbX = animPosition;
        invalidate();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    // A message with what 1000 carries the runnable to execute in obj.
                    if (msg.obj != null) {
                        ((Runnable) msg.obj).run();
                    }
                    break;
            }
        }
    };

    public void postRunnable(Runnable runnable) {
        Message message = new Message();
        message.what = 1000;
        message.obj = runnable;
        // The delay is 1000 / 60 in integer milliseconds, which is 16.
        handler.sendMessageDelayed(message, 1000L / 60);
    }

    private class PerformClickTask implements Runnable {
        @Override
        public void run() {
            performClick();
        }
    }

    private final class AnimationTask implements Runnable {
        @Override
        public void run() {
            // The step that reaches an end clears animating. The message already posted after that
            // step then returns here without posting again, which ends the chain.
            if (!animating)
                return;

            animationStep();
            postRunnable(this);
        }
    }
}
