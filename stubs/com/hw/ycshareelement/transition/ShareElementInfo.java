// Stand-in for YcShareElement (com.hw.ycshareelement), a transition helper no registry serves: one view taking part in a
// shared-element transition.
package com.hw.ycshareelement.transition;

import android.view.View;

public class ShareElementInfo<T> {
    private final View view;

    public ShareElementInfo(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
