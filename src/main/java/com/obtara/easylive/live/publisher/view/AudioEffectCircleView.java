/*
 * Draws a circular audio effect button: a ring, or a filled disc when selected, in a caller-set
 * colour resource, with a centred label that is split over two lines when it has exactly four
 * characters. setSelected is the only setter here that requests a redraw, so the colour, label and
 * alignment setters take effect at the next draw. A disabled view dims both circle and label to
 * about 30% alpha.
 */
package com.obtara.easylive.live.publisher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorRes;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.tortavio.live.R;
import com.tortavio.songstudio.audioeffect.AudioEffectStyleEnum;
import com.obtara.easylive.utils.SizeUtils;

public class AudioEffectCircleView extends View {


    /**
     * Colour resource id for the circle; 0 means no circle is drawn and the label falls back to
     * textColor.
     */
    private int bgColorRes;
    private String text;
    private boolean selected;
    private float textSize = SizeUtils.sp2px(getResources(), 13);
    private int textColor = getResources().getColor(R.color.el_background_all_white);
    private float strokeWidth = SizeUtils.dip2px(1);
    private Paint circlePaint = new Paint();
    private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private Rect textBounds = new Rect();//获取文字的bounds
    /**
     * When true, an unselected label takes the circle's colour so it matches the ring; a selected
     * label always uses textColor.
     */
    private boolean textColorAlignBg;
    private AudioEffectStyleEnum styleEnum;

    public AudioEffectCircleView(Context context) {
        super(context);
    }

    public AudioEffectCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioEffectCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (bgColorRes != 0) {
            circlePaint.setAntiAlias(true);
            // setColor also replaces the alpha from the colour, so the 30% alpha of an earlier
            // disabled draw does not carry over once the view is enabled again.
            circlePaint.setColor(getResources().getColor(bgColorRes));
            circlePaint.setStrokeWidth(strokeWidth);
            if (!isEnabled()) {
                // 255 * 0.3 truncates to 76.
                circlePaint.setAlpha((int) (255 * 0.3));
            }

            if (selected) {
                circlePaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(getWidth() >> 1, getHeight() >> 1, getWidth() >> 1, circlePaint);
            } else {
                circlePaint.setStyle(Paint.Style.STROKE);
                // The stroke is centred on the path, so the radius shrinks by half the stroke
                // width to keep the ring inside the view: width 100 and stroke 3 give 50 - 1.5 =
                // 48.5.
                canvas.drawCircle(getWidth() >> 1, getHeight() >> 1, (getWidth() >> 1) - strokeWidth / 2, circlePaint);
            }

        }


        if (!TextUtils.isEmpty(text)) {
            if (textColorAlignBg && !selected && bgColorRes != 0){
                // Text colour is set on every draw, so switching selection or alignment flips it
                // without extra state.
                textPaint.setColor(getResources().getColor(bgColorRes));
            }else {
                textPaint.setColor(textColor);
            }
            textPaint.setTextSize(textSize);
            if (!isEnabled()) {
                textPaint.setAlpha((int) (255 * 0.3));
            }

            String text = this.text;
            // Only labels of exactly four characters take the two-line branch; any other non-empty
            // label is drawn on one line.
            if (TextUtils.isEmpty(text) || text.length() != 4) {
                textPaint.getTextBounds(text, 0, text.length(), textBounds);//获得最小矩形
                Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
                // Centres the ascent-to-descent box vertically: height 100, top -30 and bottom 8
                // give (100 - 8 - 30) / 2 + 30 = 61.
                int baseline = (this.getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
                canvas.drawText(text, (getWidth() >> 1) - (textBounds.width() >> 1), baseline, textPaint);
            } else {
                // Splits the four characters into two halves of two, one per line.
                String text1 = text.substring(0, 2);
                String text2 = text.substring(2, 4);
                textPaint.getTextBounds(text1, 0, text1.length(), textBounds);//获得最小矩形
                Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
                // Reduces to height / 2 - bottom, so the first line's descent ends at the centre:
                // height 100 and bottom 8 give 42.
                int baseline = this.getMeasuredHeight() / 2 - fontMetrics.bottom + fontMetrics.top - fontMetrics.top;
                // Puts the second line's ascent top at the centre: height 100 and top -30 give 80.
                int baseline2 = this.getMeasuredHeight() / 2 - fontMetrics.top;
                canvas.drawText(text1, (getWidth() >> 1) - (textBounds.width() >> 1), baseline, textPaint);
                // Bounds are measured again so the second half is centred by its own width.
                textPaint.getTextBounds(text2, 0, text2.length(), textBounds);
                canvas.drawText(text2, (getWidth() >> 1) - (textBounds.width() >> 1), baseline2, textPaint);
            }

        }
    }

    public void setBgColor(@ColorRes int color) {
        this.bgColorRes = color;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        // postInvalidate lets this be called from any thread.
        postInvalidate();
    }


    public AudioEffectStyleEnum getAudioEffectStyleEnum() {
        return styleEnum;
    }

    /**
     * 音效枚举类型
     *
     * @param styleEnum
     */
    public void setAudioEffectStyleEnum(AudioEffectStyleEnum styleEnum, String effectName) {
        // Stores the enum for getAudioEffectStyleEnum and shows effectName as the label.
        this.styleEnum = styleEnum;
        setText(effectName);
    }


    public void setTextColorAlignBg(boolean textColorAlignBg) {
        this.textColorAlignBg = textColorAlignBg;
    }
}
