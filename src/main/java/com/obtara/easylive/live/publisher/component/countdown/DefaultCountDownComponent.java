/*
 * Builds an image count-down over the fragment's root view and tracks whether it is on screen.
 * show must run before setFinishListener, because setFinishListener is the call that starts the
 * count-down, and it does nothing while no view exists. When the count-down finishes, the view is
 * dismissed and the flag is cleared, and only then does the caller's listener run.
 */
package com.obtara.easylive.live.publisher.component.countdown;

import android.view.ViewManager;
import android.widget.RelativeLayout;

import com.tortavio.live.R;
import com.obtara.easylive.live.publisher.fragment.LiveAnchorFragment;
import com.obtara.easylive.live.publisher.view.CountDownView;
import com.obtara.easylive.utils.SerializableUtils;
import com.obtara.easylive.utils.SizeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Each show call builds a new CountDownView, and the visible flag is cleared when the count-down
 * finishes or on dismiss.
 */
public class DefaultCountDownComponent implements CountDownComponent {

    /**
     * Holds the view from the latest show call. A second show replaces this reference, and the
     * earlier view is no longer tracked.
     */
    private CountDownView countDownView;
    private boolean visible;

    @Override
    public void show(LiveAnchorFragment fragment) {
        countDownView = new CountDownView(fragment.getContext());
        countDownView.setBackgroundResource(R.drawable.el_live_bg_round_translucent50);
        // 3, 2, 1
        List<Integer> imageList = new ArrayList<>();
        // getIdentifier resolves each drawable by name at run time in the app's own package. It
        // returns 0 when no drawable has that name.
        for (int i = 3; i > 0; i--) {
            imageList.add(fragment.getResources()
                    .getIdentifier("el_live_count_down_" + i, "drawable", fragment.getContext().getPackageName()));
        }
        // The start count is taken from the list size, so it always matches the number of images,
        // which is 3 here.
        countDownView.setmStartCountDownTime(imageList.size());
        countDownView.setmDownTimeImageList(imageList);
        // A 140 dp square, centred in its parent. The cast below requires the root view to be a
        // ViewManager, which every ViewGroup is.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(SizeUtils.dip2px(140.0F), SizeUtils.dip2px(140.0F));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        ((ViewManager) fragment.getRootView()).addView(countDownView, layoutParams);
        visible = true;
    }

    @Override
    public boolean isShowing() {
        return visible;
    }

    @Override
    public void setFinishListener(final CountDownView.OnCountDownListener finishListener) {
        if (countDownView != null) {
            countDownView.startCountDown(new CountDownView.OnCountDownListener() {
                @Override
                public void onCountDownFinished() {
                    countDownView.dismiss();
                    visible = false;
                    if (finishListener != null) {
                        // The caller's listener runs through post, after the view is dismissed
                        // and the flag is cleared.
                        SerializableUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                finishListener.onCountDownFinished();
                            }
                        });
                    }
                }
            }, true);
        }
    }

    @Override
    public void dismiss() {
        // Safe to call at any time. With no view it only clears the flag, and after the count-down
        // ends it dismisses an already dismissed view again.
        if (countDownView != null) {
            countDownView.setListener(null);
            countDownView.dismiss();
        }
        visible = false;
    }
}
