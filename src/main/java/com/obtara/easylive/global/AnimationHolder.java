/*
 * Holds a callback invoked with the Animator when an animation ends.
 */
package com.obtara.easylive.global;

import android.animation.Animator;

public class AnimationHolder {

    public interface AnimatorEndListener {
        void onAnimationEnd(Animator animation);
    }
}
