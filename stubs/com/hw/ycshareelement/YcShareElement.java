// Stand-in for YcShareElement (com.hw.ycshareelement), a transition helper no registry serves: buildOptionsBundle,
// setEnterTransitions and postStartTransition. It uses the platform's scene transitions. A view without a transition
// name is given "ycshare_element_<index>" on both sides, so the two screens pair their elements by position.
package com.hw.ycshareelement;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.hw.ycshareelement.transition.ShareElementInfo;
import com.hw.ycshareelement.transition.IShareElements;

import java.util.ArrayList;
import java.util.List;

public class YcShareElement {

    /** Options for startActivity that carry the shared elements; null when there is nothing to share. */
    public static Bundle buildOptionsBundle(Activity activity, IShareElements elements) {
        if (activity == null || elements == null || Build.VERSION.SDK_INT < 21) {
            return null;
        }
        List<Pair<View, String>> pairs = new ArrayList<>();
        for (View view : views(elements)) {
            pairs.add(Pair.create(view, ViewCompat.getTransitionName(view)));
        }
        if (pairs.isEmpty()) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Pair<View, String>[] array = pairs.toArray(new Pair[0]);
            return ActivityOptionsCompat.makeSceneTransitionAnimation(activity, array).toBundle();
        } catch (RuntimeException ex) {
            return null;
        }
    }

    /** Names the entering screen's elements and holds its enter transition until postStartTransition(Activity). */
    public static void setEnterTransitions(Activity activity, IShareElements elements) {
        if (activity == null || elements == null || Build.VERSION.SDK_INT < 21) {
            return;
        }
        if (!views(elements).isEmpty()) {
            ActivityCompat.postponeEnterTransition(activity);
        }
    }

    public static void postStartTransition(Activity activity) {
        if (activity != null && Build.VERSION.SDK_INT >= 21) {
            ActivityCompat.startPostponedEnterTransition(activity);
        }
    }

    private static List<View> views(IShareElements elements) {
        List<View> views = new ArrayList<>();
        ShareElementInfo[] infos = elements.getShareElements();
        if (infos == null) {
            return views;
        }
        for (int i = 0; i < infos.length; i++) {
            View view = infos[i] == null ? null : infos[i].getView();
            if (view == null) {
                continue;
            }
            if (ViewCompat.getTransitionName(view) == null) {
                ViewCompat.setTransitionName(view, "ycshare_element_" + i);
            }
            views.add(view);
        }
        return views;
    }
}
