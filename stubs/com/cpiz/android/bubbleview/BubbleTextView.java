// Stand-in for BubbleView (com.cpiz.android.bubbleview), a small view library no registry serves: a TextView drawn as a
// rounded speech bubble (translucent black, white text) with an arrow on one side.
package com.cpiz.android.bubbleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class BubbleTextView extends TextView implements BubbleStyle {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF body = new RectF();
    private final float arrowHeight;
    private final float arrowWidth;
    private final int basePadding;
    private ArrowDirection arrowDirection = ArrowDirection.None;
    private ArrowPosPolicy arrowPosPolicy = ArrowPosPolicy.TargetCenter;
    private View arrowTo;
    private float arrowPosDelta;
    private float cornerRadius;

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        arrowHeight = dp(6);
        arrowWidth = dp(12);
        cornerRadius = dp(4);
        basePadding = (int) dp(8);
        fillPaint.setColor(0xCC000000);
        fillPaint.setStyle(Paint.Style.FILL);
        setTextColor(Color.WHITE);
        setWillNotDraw(false);
        updatePadding();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public void setArrowDirection(ArrowDirection direction) {
        arrowDirection = direction == null ? ArrowDirection.None : direction;
        updatePadding();
        invalidate();
    }

    public ArrowDirection getArrowDirection() {
        return arrowDirection;
    }

    @Override
    public void setArrowPosPolicy(ArrowPosPolicy policy) {
        arrowPosPolicy = policy == null ? ArrowPosPolicy.TargetCenter : policy;
        invalidate();
    }

    @Override
    public void setArrowTo(View targetView) {
        arrowTo = targetView;
        arrowPosPolicy = ArrowPosPolicy.TargetCenter;
        invalidate();
    }

    @Override
    public void setArrowPosDelta(float delta) {
        arrowPosDelta = delta;
        invalidate();
    }

    @Override
    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    private void updatePadding() {
        int arrow = (int) arrowHeight;
        setPadding(basePadding + (arrowDirection == ArrowDirection.Left ? arrow : 0),
                basePadding + (arrowDirection == ArrowDirection.Up ? arrow : 0),
                basePadding + (arrowDirection == ArrowDirection.Right ? arrow : 0),
                basePadding + (arrowDirection == ArrowDirection.Down ? arrow : 0));
    }

    /** Position of the arrow's centre along the arrow side, in this view's coordinates. */
    private float arrowCenter(boolean horizontalSide) {
        float length = horizontalSide ? getWidth() : getHeight();
        float min = cornerRadius + arrowWidth / 2;
        float max = length - cornerRadius - arrowWidth / 2;
        float pos;
        switch (arrowPosPolicy) {
            case SelfBegin:
                pos = min + arrowPosDelta;
                break;
            case SelfEnd:
                pos = max - arrowPosDelta;
                break;
            case SelfCenter:
                pos = length / 2 + arrowPosDelta;
                break;
            case TargetCenter:
            default:
                pos = length / 2;
                if (arrowTo != null && arrowTo.getWidth() > 0) {
                    int[] self = new int[2];
                    int[] target = new int[2];
                    getLocationInWindow(self);
                    arrowTo.getLocationInWindow(target);
                    pos = horizontalSide
                            ? target[0] + arrowTo.getWidth() / 2f - self[0]
                            : target[1] + arrowTo.getHeight() / 2f - self[1];
                }
                pos += arrowPosDelta;
                break;
        }
        return Math.max(min, Math.min(max, pos));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        body.set(arrowDirection == ArrowDirection.Left ? arrowHeight : 0,
                arrowDirection == ArrowDirection.Up ? arrowHeight : 0,
                w - (arrowDirection == ArrowDirection.Right ? arrowHeight : 0),
                h - (arrowDirection == ArrowDirection.Down ? arrowHeight : 0));
        path.reset();
        path.addRoundRect(body, cornerRadius, cornerRadius, Path.Direction.CW);
        float half = arrowWidth / 2;
        switch (arrowDirection) {
            case Up: {
                float c = arrowCenter(true);
                path.moveTo(c - half, body.top);
                path.lineTo(c, 0);
                path.lineTo(c + half, body.top);
                path.close();
                break;
            }
            case Down: {
                float c = arrowCenter(true);
                path.moveTo(c - half, body.bottom);
                path.lineTo(c, h);
                path.lineTo(c + half, body.bottom);
                path.close();
                break;
            }
            case Left: {
                float c = arrowCenter(false);
                path.moveTo(body.left, c - half);
                path.lineTo(0, c);
                path.lineTo(body.left, c + half);
                path.close();
                break;
            }
            case Right: {
                float c = arrowCenter(false);
                path.moveTo(body.right, c - half);
                path.lineTo(w, c);
                path.lineTo(body.right, c + half);
                path.close();
                break;
            }
            default:
                break;
        }
        canvas.drawPath(path, fillPaint);
        super.onDraw(canvas);
    }
}
