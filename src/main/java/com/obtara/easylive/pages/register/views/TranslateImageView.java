/*
 * Shows an image zoomed past the view bounds and slowly pans it. The caller sets the view size and
 * an extra zoom first. setImageResource then fits the drawable to that size, multiplies by the
 * zoom, and centres it by shifting half the overflow. startAnimation uses those offsets as
 * keyframes and rebuilds the same scale-then-translate matrix on each frame.
 */
package com.obtara.easylive.pages.register.views;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

public class TranslateImageView extends AppCompatImageView {

    private final Matrix imageMatrix = new Matrix();

    private int viewHeight;
    private int viewWidth;
    /**
     * Extra zoom applied on top of fitScale. It is read only when updateMatrix runs, so set it
     * before setImageResource; a value above 1 creates the overflow that gets panned.
     */
    private float scale;
    /**
     * Half the extra width produced by scale: a 1080 px view at scale 1.2 gives (1296 - 1080) / 2
     * = 108.
     */
    private int offsetX;
    private int offsetY;

    private long translateX;
    private long translateY;
    private float fitScale;
    private AnimatorSet animatorSet;

    public TranslateImageView(Context context) {
        this(context, null);
    }

    public TranslateImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TranslateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // MATRIX is needed for setImageMatrix to take effect.
        this.setScaleType(ScaleType.MATRIX);
    }


    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateMatrix();
    }

    /**
     * 更新矩阵
     */
    private void updateMatrix() {
        Drawable drawable = getDrawable();
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();

        // Example: a 2000 x 1000 drawable in a 1080 x 1920 view is only wider, so fitScale = 1080
        // / 2000 = 0.54. If a side equals the view's side, fitScale stays 1.
        if (drawableWidth > viewWidth && drawableHeight < viewHeight) { //如果宽度大于屏幕宽度，而高度小于屏幕高度
            fitScale = viewWidth * 1.0f / drawableWidth;  //缩放倍数按照宽度进行缩放
        } else if (drawableWidth < viewWidth && drawableHeight > viewHeight) { //如果高度大于屏幕高度，而宽度小于屏幕宽度
            fitScale = viewHeight * 1.0f / drawableHeight; //缩放倍数按照高度进行缩放

        } else if (drawableWidth < viewWidth && drawableHeight < viewHeight) { //宽度与高度都小于屏幕宽度
            fitScale = Math.min(viewWidth * 1.0f / drawableWidth, viewHeight * 1.0f / drawableHeight);
        } else if (drawableWidth > viewWidth && drawableHeight > viewHeight) { //宽度与高度，都大于屏幕宽度
            fitScale = Math.min(viewWidth * 1.0f / drawableWidth, viewHeight * 1.0f / drawableHeight);
        } else {
            fitScale = 1;
        }

        imageMatrix.reset();

        //进行缩放
        imageMatrix.postScale(fitScale, fitScale);
        imageMatrix.postScale(scale, scale);

        //进行平移
        offsetX = ((int) (viewWidth * scale) - viewWidth) / 2;
        offsetY = ((int) (viewHeight * scale) - viewHeight) / 2;
        imageMatrix.postTranslate(-offsetX, -offsetY);

        this.setImageMatrix(imageMatrix);
    }


    public void startAnimation() {
        // Both axes step together: centre, top-left, bottom-left, centre, top-right, bottom-right,
        // centre. The six legs share 30 seconds, so each takes 5 seconds, and every cycle ends
        // where it starts.
        ValueAnimator hv = ValueAnimator.ofInt(-offsetX, 0, 0, -offsetX, -offsetX * 2, -offsetX * 2, -offsetX);
        ValueAnimator vv = ValueAnimator.ofInt(-offsetY, 0, -offsetY * 2, -offsetY, 0, -offsetY * 2, -offsetY);


        hv.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                translateX = Long.parseLong(animation.getAnimatedValue().toString());
            }
        });

        vv.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Only this listener applies the matrix, pairing the new vertical value with the
                // last stored horizontal one.
                translateY = Long.parseLong(animation.getAnimatedValue().toString());
                imageMatrix.reset();
                imageMatrix.postScale(fitScale, fitScale);
                imageMatrix.postScale(scale, scale);
                imageMatrix.postTranslate(translateX, translateY);
                setImageMatrix(imageMatrix);
            }
        });
        hv.setRepeatCount(1000);
        vv.setRepeatCount(1000);
        animatorSet = new AnimatorSet();
        // An AnimatorSet passes this duration to each child, so one cycle lasts 30 seconds.
        animatorSet.setDuration(30 * 1000);
        animatorSet.playTogether(hv, vv);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.start();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
