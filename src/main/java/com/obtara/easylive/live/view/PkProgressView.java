/*
 * Draws a two-sided progress bar. A red gradient fills from 0 to splitX and a blue gradient fills
 * from splitX to the full width, with each side's count drawn as text at its outer end.
 * updateGradients recomputes the labels, their sizes, the split point and both shaders from
 * leftValue, rightValue and the current width. It runs from setValues and from onSizeChanged.
 * onDraw only paints what that method last computed, so the labels and shaders exist only after
 * one of those two has run.
 */
package com.obtara.easylive.live.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.tortavio.live.R;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.ResourceUtils;
import com.obtara.easylive.utils.SizeUtils;

public class PkProgressView extends View {

    private Paint textPaint, barPaint;

    private Rect textBounds;

    private Context context;

    private float leftValue = 0.0f;

    private float rightValue = 0.0f;

    private LinearGradient leftGradient,rightGradient;

    /**
     * X coordinate in pixels where the left and right bars meet.
     */
    private float splitX;

    private String leftText;
    private String rightText;

    /**
     * Each label width includes textPadding, so the bar area excludes both labels plus their
     * padding.
     */
    private int leftTextWidth;
    private int rightTextWidth;
    private int leftTextHeight;
    private int rightTextHeight;
    private int barWidth;
    /**
     * Also used as the left label's x offset from the left edge.
     */
    private int textPadding = SizeUtils.dip2px(7.0F);

    public PkProgressView(@NonNull Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public PkProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public PkProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }

    private void initPaints() {
        textPaint = new Paint();
        barPaint = new Paint();
        textBounds = new Rect();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(SizeUtils.sp2px(getResources(), 14.0F));
        textPaint.setAntiAlias(true);
    }

    private void updateGradients() {
        // Values are truncated to int before they are formatted.
        leftText = String.valueOf(CommonUtil.formatCount(String.valueOf((int) leftValue)));
        rightText = String.valueOf(CommonUtil.formatCount(String.valueOf((int) rightValue)));

        leftTextWidth = measureTextWidth(leftText) + textPadding;
        leftTextHeight = measureTextHeight(leftText);
        rightTextWidth = measureTextWidth(rightText) + textPadding;
        rightTextHeight = measureTextHeight(rightText);
        // Before layout getWidth() is 0, which gives a negative bar width. onSizeChanged
        // recalculates everything once the real size is known.
        barWidth = getWidth() - leftTextWidth - rightTextWidth;

        // 分界点限制在宽度的 20% 到 80% 之间
        if(leftValue != 0 && rightValue != 0) {
            // Example: width 1000 with two 100-pixel labels gives barWidth 800. Values 300 and 100
            // give 0.75*800+100 = 700, inside the 200–800 range. Values 900 and 100 give 820,
            // which is clamped to 800.
            splitX = (leftValue / (leftValue + rightValue)) * barWidth + leftTextWidth;
            if(splitX > getWidth() * 0.8f) {
                splitX = getWidth() * 0.8f;
            } else if(splitX < getWidth() * 0.2f) {
                splitX = getWidth() * 0.2f;
            }
        } else if(leftValue == 0 && rightValue == 0) {
            // Both values zero: the split sits at the middle of the bar area. barWidth/2 is
            // integer division.
            splitX = barWidth / 2 + leftTextWidth;
        } else if(leftValue == 0 && rightValue != 0) {
            // Only the right side has a value, so the split goes to 20% of the width; the mirror
            // case below uses 80%.
            splitX = getWidth() * 0.2f;
        } else if(leftValue != 0 && rightValue == 0) {
            splitX = getWidth() * 0.8f;
        }else if((leftValue * 1.0f ) / rightValue < 0.25) {
            splitX = getWidth() * 0.2f;
        }else if((rightValue * 1.0f) / leftValue < 0.25) {
            splitX = getWidth() * 0.8f;
        }

        // Left runs from the red start colour to the red end colour up to the split. Right runs
        // from the blue end colour at the split to the blue start colour at the edge, so both
        // colour ramps mirror around splitX.
        leftGradient = new LinearGradient(0,0, splitX, 0,
                ResourceUtils.getResources().getColor(R.color.pk_progress_bar_start_red),
                ResourceUtils.getResources().getColor(R.color.pk_progress_bar_end_red),
                Shader.TileMode.CLAMP);
        rightGradient = new LinearGradient(splitX,0, getWidth(), 0,
                ResourceUtils.getResources().getColor(R.color.pk_progress_bar_end_blue),
                ResourceUtils.getResources().getColor(R.color.pk_progress_bar_start_blue),
                Shader.TileMode.CLAMP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bars are painted before the text so the labels appear on top of them.
        drawLeftBar(canvas);
        drawRightBar(canvas);
        drawLeftText(canvas);
        drawRightText(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d("alex_gg","onSizeChanged");
        updateGradients();
    }

    private void drawLeftBar(Canvas canvas) {
        barPaint.setShader(leftGradient);
        canvas.drawRect(0,0, splitX, getHeight(), barPaint);
    }

    private void drawRightBar(Canvas canvas) {
        barPaint.setShader(rightGradient);
        canvas.drawRect(splitX,0,getWidth(),getHeight(),barPaint);
    }

    private void drawLeftText(Canvas canvas) {
        // The baseline is placed half the text height below the vertical centre, which centres the
        // text bounds in the view.
        canvas.drawText(leftText,textPadding, getHeight() / 2 + leftTextHeight / 2,textPaint);
    }

    private void drawRightText(Canvas canvas) {
        // Because rightTextWidth includes textPadding, the right label ends textPadding pixels
        // from the right edge.
        canvas.drawText(rightText, getWidth() - rightTextWidth, getHeight() / 2 + rightTextHeight / 2, textPaint);
    }

    public void setValues(float leftValue, float rightValue) {
        this.leftValue = leftValue;
        this.rightValue = rightValue;
        updateGradients();
        // postInvalidate allows setValues to be called from a non-UI thread.
        postInvalidate();
    }


    private int measureTextWidth(String text) {
        textPaint.getTextBounds(text,0,text.length(),textBounds);
        return textBounds.width();
    }
    private int measureTextHeight(String text) {
        textPaint.getTextBounds(text,0,text.length(),textBounds);
        return textBounds.height();
    }

}
