/*
 * Draws a filled triangle pointing upward in the pk_bomb_toast_bg color. Its 12 dp base lies along
 * y = 6 dp and its tip is at (6 dp, 0). All three constructors share the same init.
 */
package com.obtara.easylive.live.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.tortavio.live.R;
import com.obtara.easylive.utils.SizeUtils;

public class TriangleView extends View {

    Paint paint=new Paint();
    private Path path=new Path();
    private Context context;

    public TriangleView(Context context) {
        super(context);
        init(context);
    }

    public TriangleView(Context context,AttributeSet attrs) {
        super(context,attrs);
        init(context);
    }

    public TriangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context){
        this.context = context;
        paint.setAntiAlias(true);
        paint.setColor(context.getResources().getColor(R.color.pk_bomb_toast_bg));
        paint.setStyle(Paint.Style.FILL);
        // With the FILL style, the zero stroke width has no effect on the drawn shape.
        paint.setStrokeWidth(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The coordinates are fixed dp offsets from the top-left corner and ignore the view's
        // measured size, so the view must be at least 12 dp wide and 6 dp tall to show the whole
        // triangle.
        path.moveTo(0,SizeUtils.dip2px(context,6));
        path.lineTo(SizeUtils.dip2px(context,12),SizeUtils.dip2px(context,6));
        path.lineTo(SizeUtils.dip2px(context,6),0);
        path.close();
        canvas.drawPath(path,paint);
    }
}
