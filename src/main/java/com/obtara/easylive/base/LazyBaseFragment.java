/*
 * One-shot lazy loading for ViewPager pages. lazyLoad runs once both the view exists and the
 * user-visible hint is true, in whichever order those two arrive. The visible flag is then
 * cleared, so a further load needs a new true hint.
 */
package com.obtara.easylive.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtara.easylive.config.Logger;

public abstract class LazyBaseFragment extends BaseFragment {
	protected boolean isFragmentVisible;
	protected boolean isViewCreated;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base class keeps the view in rootView, which is returned below.
		super.onCreateView(inflater, container,savedInstanceState);
		isViewCreated = true;
		lazyLoadIfReady();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		isViewCreated = false;
	}
	/**
	 * view已创建且fragment可见时加载数据
	 */
	protected void lazyLoadIfReady() {
		Logger.log("当前Fragment" + this.getClass().getName() + "; mIsViewCreated = " + isViewCreated + "; mIsFragmentVisibile = " + isFragmentVisible);
		if (isViewCreated && isFragmentVisible) {
			lazyLoad();
			// Clearing the flag means recreating the view alone does not load again; only a later
			// setUserVisibleHint(true) with the view present does.
			isFragmentVisible = false;
			Logger.log(this.getClass().getName() + "可见,加载数据");
		}
	}

	/**
	 * 通过 ViewPager 实现Fragment替换的过程中，通过setUserVisibleHint来获取Fragment对用户是否可见
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isFragmentVisible = isVisibleToUser;
		if (isFragmentVisible) {
			lazyLoadIfReady();
		}
	}

	/**
	 * 加载数据
	 */
	public abstract void lazyLoad();
}
