/*
 * Frame layout that keeps at most six children and centres child i on the i-th dp point in
 * positions. playEntryAnimation plays a resource animation on child 0, makes every other child
 * scale in while flying out from child 0's centre, then pulse; 1050 ms later a 4000 ms run fills a
 * progress bar inside child 0 and calls the ExitListener, if set, at the end. Children must be
 * added before the entry animation, and child 0 must contain the gift_comb_btn_progress view.
 */
package com.obtara.easylive.live.receiver.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.tortavio.live.R;
import com.nineoldandroids.animation.ValueAnimator;
import com.obtara.easylive.ui.widget.HoloCircularProgressBar;
import com.obtara.easylive.utils.SizeUtils;

import java.util.ArrayList;

public class ComboView extends FrameLayout{
    private ValueAnimator animator;
    private ExitListener exitListener;

    /**
     * Centres in dp, one per child index; entry 0 is child 0's centre, the launch point for every
     * other child. The list size caps how many children are kept.
     */
    private ArrayList<Integer[]> positions = new ArrayList<Integer[]>(6) {{
        add( new Integer[] {155, 156});
        add( new Integer[]{89, 194});
        add(new Integer[] {80, 146});
        add( new Integer[]{102, 99});
        add(new Integer[] {147, 80});
        add(new Integer[]{195, 89});
    }};
    public ComboView(Context context) {
        super(context);
    }

    public ComboView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (this.getChildCount()<positions.size()) {
            super.addView(child, index, params);
        }
        // children beyond the known positions are dropped
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        throw  new RuntimeException("不能调用onclick  改为调用onItemClickListener");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed on every layout pass, so children added later are positioned too.
        int count = getChildCount();

        for(int i=0;i<count && i< positions.size();i++){
            View child = getChildAt(i);
            // Each child is centred on its point by its measured size: if dip2px(155) is 310 px
            // and child 0 is 100 px wide, its edges are 260 and 360. Child coordinates are
            // relative to this view, so l and t are not added.
            child.layout(SizeUtils.dip2px(positions.get(i)[0]) - child.getMeasuredWidth() / 2,
                    SizeUtils.dip2px(positions.get(i)[1]) - child.getMeasuredHeight() / 2,
                    SizeUtils.dip2px(positions.get(i)[0]) + child.getMeasuredWidth() / 2,
                    SizeUtils.dip2px(positions.get(i)[1]) + child.getMeasuredHeight() / 2);
        }
    }

    public void playEntryAnimation(){
        Animation anim = AnimationUtils.loadAnimation(this.getContext(), R.anim.el_combo_big_btn_in);
        // Needs at least one child: with none, getChildAt(0) returns null and this call throws.
        this.getChildAt(0).startAnimation(anim);
        for (int i=1;i<this.getChildCount();i++){

            // Per-child timeline: nothing for the first 450 ms, then 300 ms scaling from 0 to full
            // size while sliding home, then 150 ms growing to 1.1 times and 150 ms shrinking back,
            // ending at 1050 ms.
            AnimationSet set = new AnimationSet(false);
            AnimationSet gezi = new AnimationSet(false);
            gezi.setStartOffset(450);
            ScaleAnimation gen_in = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            gen_in.setDuration(300);
            gen_in.setFillAfter(false);
            gezi.addAnimation(gen_in);
            // Starts at the offset to child 0 and ends at 0: for child 1 that is (155 - 89, 156 -
            // 194) = (66, -38) dp, so it begins 66 dp right of and 38 dp above its own centre.
            TranslateAnimation trans_acc = new TranslateAnimation(
                    Animation.ABSOLUTE, SizeUtils.dip2px(positions.get(0)[0] - positions.get(i)[0]), Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, SizeUtils.dip2px(positions.get(0)[1] - positions.get(i)[1]), Animation.ABSOLUTE, 0);
            Log.e("Convert.dip2px",SizeUtils.dip2px(positions.get(0)[0] - positions.get(i)[0])+" "+SizeUtils.dip2px(positions.get(0)[1] - positions.get(i)[1]));

            trans_acc.setDuration(300);

            gezi.addAnimation(trans_acc);
            trans_acc.setFillAfter(false);
            set.addAnimation(gezi);
            ScaleAnimation anim_1 = new ScaleAnimation(1f, 1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim_1.setStartOffset(750);
            anim_1.setDuration(150);
            set.addAnimation(anim_1);
            anim_1.setFillAfter(false);
            ScaleAnimation anim_2 = new ScaleAnimation(1.1f, 1f, 1.1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim_2.setStartOffset(900);
            anim_2.setDuration(150);
            set.addAnimation(anim_2);
            anim_2.setFillAfter(false);
            this.getChildAt(i).startAnimation(set);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startProgressAnimation();
            }
        },1050);

    }

    public void startProgressAnimation(){
        // A run still in progress is cancelled with its listeners removed and the same animator is
        // reused, so each call restarts the ring from 0.
        if (animator!=null&&(animator.isStarted() || animator.isRunning())) {
            animator.removeAllListeners();
            animator.cancel();
        }
       if (animator==null) {
          animator = ValueAnimator.ofFloat(0f, 1f);
       }
        animator.setDuration(4000L);
        animator.removeAllUpdateListeners();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ((HoloCircularProgressBar)getChildAt(0).findViewById(R.id.gift_comb_btn_progress)).setProgress((float) animation.getAnimatedValue());
                // The exit fires only on a frame whose value is exactly 1f, the end value of
                // ofFloat(0f, 1f); a run cancelled by a restart never gets there, so each restart
                // pushes the exit a full 4000 ms later.
                if ((float) animation.getAnimatedValue() == 1f && exitListener != null){
                    exitListener.onFinished();
                }
            }
        });
        animator.start();
    }

    public void setExitListener(ExitListener listener){
        exitListener = listener;
    }

    public interface ExitListener{
        void onFinished();
    }
}
