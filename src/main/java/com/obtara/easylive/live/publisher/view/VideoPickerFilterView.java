/*
 * Shows filter names as a horizontal wheel centred on the selected item. setData stores three
 * copies of the list, and the selection index is kept in the middle copy so the wheel appears
 * endless. Dragging changes scrollOffset. On release, settle rounds the drag to whole items and
 * moves at most one item, or jumps to a tapped one. It then recenters, reports the index minus one
 * copy length to the listener, and starts a one-item slide that computeScroll applies each frame.
 */
package com.obtara.easylive.live.publisher.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Scroller;

import com.tortavio.live.R;
import com.tortavio.songstudio.recording.camera.preview.PreviewFilterType;
import com.obtara.easylive.utils.SizeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoPickerFilterView extends View {

	private float textSize;
	private int lastX;
	private boolean moved;
	private int index;
	private int previousIndex;
	private int maxIndex;
	private int deltaX;
	private int scrollOffset;
	private List<PreviewFilterType> filters;
	private Scroller scroller;
	private float downY;
	private int downX;
	private int pressedIndex;
	private boolean scrollingLeft;
	private OnValueChangeListener listener;
	/**
	 * Negative until the first draw measures it. It then holds the width of a two-character sample
	 * plus padding.
	 */
	private int itemWidth = -1;
	private int padding = SizeUtils.dip2px(20);
	private int colorSelected;
	private int colorNear;
	private int colorFar;
	private int colorFarthest;


	public VideoPickerFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textSize = SizeUtils.sp2px(getResources(), 14);
		colorSelected = getResources().getColor(R.color.el_white);
		colorNear = getResources().getColor(R.color.el_white70);
		colorFar = getResources().getColor(R.color.el_white40);
		colorFarthest = getResources().getColor(R.color.el_white10);
		scroller = new Scroller(getContext(),new AccelerateDecelerateInterpolator());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (filters != null) {
			drawItems(canvas);
		}
	}
	
	private void drawItems(Canvas canvas) {
		canvas.save();
		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(textSize);
		
		
		if (itemWidth < 0) {
			itemWidth = (int) textPaint.measureText("自然") + padding;
		}

		// k counts pixels covered: one item for the centre step, then two for each later step (one
		// per side), until it passes the full list width. For example, 9 items of 60px give a
		// limit of 540, so i runs from 0 to 5.
		for (int i = 0, k = 0; k <= filters.size() * itemWidth; i++) {
			int positiveSideIndex = index + i;
			float positiveX = getWidth() / 2 - scrollOffset + itemWidth * i;
			// The width of one wide character is used per character to centre each name, and as
			// its lift above the bottom edge.
			float textWidth = Layout.getDesiredWidth("我", textPaint);

			// Colour fades with distance i from the centre, the same on both sides. From distance
			// 3 on, every name uses the faintest colour.
			if (i == 0) {
				textPaint.setColor(colorSelected);
			} else if (i == 1) {
				textPaint.setColor(colorNear);
			} else if (i == 2) {
				textPaint.setColor(colorFar);
			} else {
				textPaint.setColor(colorFarthest);
			}
			// A right-side name is drawn only if its left edge is not past the view's right edge
			// and its index exists.
			if (positiveX - itemWidth / 2 <= getWidth() && positiveSideIndex <= maxIndex && positiveSideIndex < filters.size()) {
				int stringLength = filters.get(positiveSideIndex).getName().length();
				canvas.drawText(filters.get(positiveSideIndex).getName(), positiveX - stringLength * textWidth / 2,
						getHeight() - textWidth / 2, textPaint);
			}
			int negitiveSideIndex = index - i;
			float negitiveX = getWidth() / 2 - scrollOffset - itemWidth * i;
			if (negitiveX + itemWidth / 2 >= 0 && negitiveSideIndex >= 0 && negitiveSideIndex < filters.size()) {
				int stringLength = filters.get(negitiveSideIndex).getName().length();
				canvas.drawText(filters.get(negitiveSideIndex).getName(), negitiveX - stringLength * textWidth / 2,
						getHeight() - textWidth / 2, textPaint);
			}

			if (i == 0) {
				k += itemWidth;
			} else {
				k += 2 * itemWidth;
			}
		}
		canvas.restore();
	}

	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
	    switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	if (scroller != null  &&  !scroller.isFinished()) {
				scroller.abortAnimation();
			}
            downY = event.getY();
            downX = (int) event.getX();
            pressedIndex = indexAt(event.getX());
            lastX = downX;
            scrollOffset = 0;
            deltaX = 0;
            break;

        case MotionEvent.ACTION_CANCEL:
            
        // CANCEL falls through to UP. deltaX holds only the last move step, not the whole drag, so
        // a final step under 2px, or any step to the right, counts as a small slide.
        case MotionEvent.ACTION_UP:
            moved = false;
            if (deltaX < 2) {
                settle(true);
            } else {
                settle(false);
            }
            return false;

        case MotionEvent.ACTION_MOVE:
            deltaX = (int) (lastX - event.getX());
            if (index < 0 || index > maxIndex) {
                return true;
            }

            if (index == 0 && deltaX < 0) return true;

            if (index == maxIndex && deltaX > 0) return true;

            scrollOffset += deltaX;
            lastX = (int) (event.getX());
            moved = true;
            break;
        }
		return true;
    }
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setPadding(0, height - (int)textSize - getPaddingBottom(), 0, getPaddingBottom());
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	 @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	    private void settle(boolean justASmallSlide) {
	        int delta = 0;
	        // Counts whole items dragged, rounded; an offset of 130 with 60px items gives 2.
	        int abs = Math.round((float)scrollOffset/itemWidth);
	        delta = abs;
	        previousIndex = index;
	        index += delta;
	        index = index <= 0 ? 0 : index;
	        index = index > maxIndex ? maxIndex : index;
	        lastX = 0;
	        scrollOffset = 0;
	        boolean isClickedItem = false;
	        // Treated as a tap when all of these hold: a small slide, no whole-item drag, a press
	        // on a different item, and a press within two item widths of the bottom edge.
	        if (justASmallSlide && delta == 0
	                && index != pressedIndex
	                && (downY < getHeight() && downY > getHeight() - itemWidth * 2)) {
	            index = pressedIndex;
	            isClickedItem = true;
	        }

	        if (previousIndex != index) {
	            if ((previousIndex - index) > 0) {
	                scrollingLeft = true;
	            } else if ((index - previousIndex) > 0) {
	                scrollingLeft = false;
	            }
	            if (!isClickedItem) {
	                // Drags move at most one item; from 4, a delta of 2 gives 5. Taps may jump
	                // farther.
	                if ((previousIndex - index) > 1) {
	                    index = previousIndex - 1;
	                } else if ((index - previousIndex) > 1) {
	                    index = previousIndex + 1;
	                }
	            }
	            recenter();
	            notifyValueChanged();
	            
	            if (scrollingLeft) {
	            	// Scroll x animates over 500ms from one item width to 0, or from minus one
	            	// width when the index grew, so the row slides into place.
	            	scroller.startScroll(itemWidth, 0, -itemWidth, 0, 500);
	            }else {
	            	scroller.startScroll(-itemWidth, 0, itemWidth, 0, 500);
	            }
	        }
	        postInvalidate();
	    }
	    
	 
	    @Override
	    public void computeScroll() {
	    	if (scroller.computeScrollOffset()) {
				int length = scroller.getCurrX();
				scrollTo(length, scroller.getCurrY());
				postInvalidate();
			}
	    }
	    
	    /**
	     * Converts a touch x into an item by counting item widths from the centre. For example,
	     * width 300, 60px items and x 280 give 2 items to the right. An index off the list returns
	     * the current one.
	     */
	    private int indexAt(float x) {
	        int times = Math.round(
	                (x - getWidth()/2) / (float)itemWidth
	        );
	        int result = index + times;
	        return (result < 0 || result > maxIndex) ? index : result;
	    }

	  public void setOnValueChangListener(OnValueChangeListener listener) {
		  this.listener = listener;
	  }
	  
	   private void notifyValueChanged() {
	        if (listener != null) {
	        	listener.onValueChanged(getmIndex());
	        }
	    }
	   
	   /**
	    * Shifts the index by one copy length into the middle copy. With n names, any index in
	    * 0..3n-1 ends in n..2n-1, so getmIndex then reports 0..n-1. For example, n 5 and index 11
	    * becomes 6, reported as 1.
	    */
	   private void recenter() {
	        //needs recalculate
	        if (index >= filters.size() / 3 * 2) {
	            index -= filters.size() / 3;
	        } else if (index < filters.size() / 3){
	            index += filters.size() / 3;
	        }
	    }
	   public void setData(PreviewFilterType[] items) {
		   filters = new ArrayList<PreviewFilterType>();
		   filters.addAll(Arrays.asList(items));
		   filters.addAll(Arrays.asList(items));
		   filters.addAll(Arrays.asList(items));
		   maxIndex = filters.size() - 1;
		   // Adding one copy length moves any index set earlier through setIndex into the middle
		   // copy.
		   index += filters.size() / 3;
		   invalidate();
	   }
	   
	   public void setIndex(int index) {
		   if (filters != null) {
			   // Before data exists, the raw index is stored and setData adds the offset later, so
			   // the two calls work in either order.
			   this.index = index + (filters.size() / 3);
		   }else {
			   this.index = index;
		   }
		   invalidate();
	   }
	   
	   public int getmIndex(){
		   return index - filters.size() / 3;
	   }
	   public interface OnValueChangeListener {
	    	public void onValueChanged(int newIndex);
	    }
}
