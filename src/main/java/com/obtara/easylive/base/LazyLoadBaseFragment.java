/*
 * Lazy loading that pairs lazyLoad with lazyUnload, driven by the visible hint, resume and pause,
 * hidden state and view creation. Nested instances coordinate with each other. A child will not
 * load until its parent has loaded. A parent's load and unload is passed down to its added,
 * non-hidden, visible children.
 */
package com.obtara.easylive.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 懒加载Fragment
 */
public abstract class LazyLoadBaseFragment extends BaseFragment{

	// Fragment的View加载完毕的标记
	private boolean mIsViewCreated = false;
	/**
	 * True between a lazyLoad and the matching lazyUnload.
	 */
	private boolean mIsLazyLoaded = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mIsViewCreated = true;
		if (!isHidden() && getUserVisibleHint()) {
			prepareLazyLoad(true);
		}

		return rootView;

	}

	public void lazyLoad() {

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Hint changes before the view exists are ignored here; onCreateView reads
		// getUserVisibleHint itself.
		if (!mIsViewCreated) {
			return;
		} else {
			if (isVisibleToUser && !mIsLazyLoaded) {
				prepareLazyLoad(true);
			} else if (!isVisibleToUser && mIsLazyLoaded) {
				prepareLazyLoad(false);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!isHidden() && !mIsLazyLoaded && getUserVisibleHint()) {
			prepareLazyLoad(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pause unloads only when this is the page currently marked visible.
		if (mIsLazyLoaded && getUserVisibleHint()) {
			prepareLazyLoad(false);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mIsViewCreated = false;
	}

	private void prepareLazyLoad(boolean isLoad) {
		// view真正创建完成的时候调用并且isVisible后进行数据加载，但是必须保证之前没有进行过数据加载
		if (!mIsViewCreated) {
			return;
		} else {
			// 父Fragment还未加载时，先拦截子Fragment的加载
			if (isLoad && isParentNotLoaded()) {
				return;
			}

			// Repeated requests in the current state are ignored, so the load and unload callbacks
			// alternate.
			if (mIsLazyLoaded == isLoad) {
				return;
			}
			mIsLazyLoaded = isLoad;

			// On load, children are dispatched after lazyLoad; on unload, before lazyUnload.
			// Children therefore load after their parent and unload before it.
			if (isLoad) {
				if (!isAdded()) { // 如果Fragment没被add到Activity中，return
					return;
				}
				lazyLoad();
				dispatchToChildFragments(true);
			} else {
				dispatchToChildFragments(false);
				lazyUnload();
			}
		}
	}

	public void lazyUnload() {

	}

	private boolean isParentNotLoaded() {
		Fragment parentFragment = getParentFragment();
		if (parentFragment instanceof LazyLoadBaseFragment) {
			LazyLoadBaseFragment baseFragmentLazyLoad = (LazyLoadBaseFragment) parentFragment;
			if (!baseFragmentLazyLoad.isLoaded()) {
				return true;
			}
		}
		return false;
	}

	private boolean isLoaded() {
		return mIsLazyLoaded;
	}

	/**
	 * Only children that are added, not hidden, visible and of this class receive the call.
	 */
	private void dispatchToChildFragments(boolean isLazyCall) {
		List<Fragment> childFragments = getChildFragmentManager().getFragments();
		if (!childFragments.isEmpty()) {
			for (Fragment child : childFragments) {
				if (child instanceof LazyLoadBaseFragment) {
					if (child.isAdded() && !child.isHidden() && child.getUserVisibleHint()) {
						((LazyLoadBaseFragment) child).prepareLazyLoad(isLazyCall);
					}
				}
			}
		}
	}

}
