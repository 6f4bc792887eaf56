/*
 * Contract for a count-down overlay shown over an anchor fragment: it can be shown, queried for
 * visibility, given a finish listener and dismissed.
 */
package com.obtara.easylive.live.publisher.component.countdown;

import com.obtara.easylive.live.publisher.fragment.LiveAnchorFragment;
import com.obtara.easylive.live.publisher.view.CountDownView;

public interface CountDownComponent {

    void show(LiveAnchorFragment fragment);

    boolean isShowing();

    void setFinishListener(CountDownView.OnCountDownListener finishListener);

    void dismiss();
}
