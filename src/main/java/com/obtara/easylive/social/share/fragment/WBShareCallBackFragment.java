/*
 * Fragment that starts a share through WeiboPlatform with its own arguments and later relays
 * result intents to that helper.
 */
package com.obtara.easylive.social.share.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtara.easylive.appunion.R;
import com.obtara.easylive.base.BaseFragment;
import com.obtara.easylive.social.WeiboPlatform;

public class WBShareCallBackFragment extends BaseFragment {
	private WeiboPlatform shareHelper;
	private boolean firstResume = true;

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.el_fragment_sina_share, container, false);
		return rootView;
	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// The first resume starts the share; any later resume, such as on returning from the share
		// screen, finishes the host activity.
		if (firstResume) {
			shareHelper = new WeiboPlatform(getActivity());
			shareHelper.share(getArguments());
		} else {
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
		firstResume = false;
	}

	public void handleIntent(Intent intent) {
		// Intents arriving before the first resume are ignored because the helper does not exist
		// yet.
		if (shareHelper != null) {
			shareHelper.handleResultIntent(intent);
		}
	}

}
