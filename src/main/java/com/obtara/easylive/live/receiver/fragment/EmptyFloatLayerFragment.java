/*
 * Shows a layer whose only wired control is a close button, and tapping it ends the hosting
 * activity. It uses the live activity's own close routine when hosted by a LiveBaseActivity, and
 * plain finish otherwise.
 */
package com.obtara.easylive.live.receiver.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tortavio.live.R;
import com.obtara.easylive.base.BaseFragment;
import com.obtara.easylive.live.LiveBaseActivity;
import com.obtara.easylive.utils.DeviceUtils;

public class EmptyFloatLayerFragment extends BaseFragment {

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to whoever receives the returned view.
        View view = inflater.inflate(R.layout.el_fragment_live_empty_layer, container, false);
        ImageView closeView = (ImageView) view.findViewById(R.id.empty_close_iv);
        DeviceUtils.adjustLayoutParams(getContext(), closeView.getLayoutParams(), closeView);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                // A click can still arrive after the fragment is detached, when getActivity
                // returns null, so nothing happens then.
                if (activity != null && isAdded()) {
                    // A live activity is closed through its own method; any other host is simply
                    // finished.
                    if (activity instanceof LiveBaseActivity) {
                        ((LiveBaseActivity) activity).closeActivity();
                    } else {
                        activity.finish();
                    }
                }
            }
        });
        return view;
    }
}
