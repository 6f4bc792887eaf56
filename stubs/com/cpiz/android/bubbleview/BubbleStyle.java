// Stand-in for BubbleView (com.cpiz.android.bubbleview), a small view library no registry serves: the bubble settings.
package com.cpiz.android.bubbleview;

import android.view.View;

public interface BubbleStyle {

    enum ArrowDirection {
        None, Left, Up, Right, Down
    }

    /** Where along its side the arrow sits. */
    enum ArrowPosPolicy {
        /** Points at the centre of the view given to setArrowTo (the bubble's centre without one). */
        TargetCenter,
        SelfCenter,
        /** At the start of the side, moved by the arrow delta. */
        SelfBegin,
        /** At the end of the side, moved back by the arrow delta. */
        SelfEnd
    }

    void setArrowDirection(ArrowDirection direction);

    void setArrowPosPolicy(ArrowPosPolicy policy);

    void setArrowTo(View targetView);

    void setArrowPosDelta(float delta);

    void setCornerRadius(float radius);
}
