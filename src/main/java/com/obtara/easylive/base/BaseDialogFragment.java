/*
 * Base for dialog fragments. It makes onViewCreated final and forwards it to the onViewReady hook,
 * and it reports page start and end on resume and pause. When the view is destroyed, it cancels
 * RequestManager requests tagged with this fragment. On detach, it clears Handler fields via
 * reflection. Its loading dialog is borrowed from a BaseActivity host or else owned by the
 * fragment.
 */
package com.obtara.easylive.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.CallSuper;
import android.view.View;

import com.trello.rxlifecycle2.components.support.RxDialogFragment;
import com.obtara.easylive.global.RequestManager;
import com.obtara.easylive.ui.widget.LoadingDialog;
import com.obtara.easylive.utils.StatsUtils;

import java.lang.reflect.Field;

/**
 * @Description: dialogfragment基类
 */

public class BaseDialogFragment extends RxDialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	/**
	 * Final, so subclasses put view setup in onViewReady.
	 */
	@CallSuper
	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewReady(view, savedInstanceState);
	}

	/**
	 * 在确保view存在之后 在onViewCreated调用, 之后不需要再有第二个onViewCreated,此处
	 */
	protected void onViewReady(View rootView, Bundle savedInstanceState) {

	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatsUtils.onPageStart(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatsUtils.onPageEnd(this);
	}

	@Override
	@CallSuper
	public void onDetach() {
		// getDeclaredFields sees only the runtime class, so Handler fields declared in
		// intermediate superclasses are not cleared. A null Handler field throws inside the try,
		// and the error is printed.
		for (Field field : this.getClass().getDeclaredFields()) {
			// 移除Handler类型字段中的回调和消息
			if (Handler.class.isAssignableFrom(field.getType())) {
				try {
					field.setAccessible(true);

					Handler handler = (Handler) field.get(this);
					handler.removeCallbacksAndMessages(null);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		super.onDetach();
	}


	@Override
	@CallSuper
	public void onDestroyView() {
		super.onDestroyView();
		// The fragment itself is the request tag, so only requests registered with this instance
		// are cancelled.
		RequestManager.cancelAll(this);
	}


	protected LoadingDialog loadingDialog;

	/**
	 * Under a BaseActivity, the host's dialog is shared, so the screen shows one dialog. Otherwise
	 * the fragment builds and keeps its own dialog.
	 */
	private LoadingDialog getLoadingDialog() {
		if (getActivity() instanceof BaseActivity) {
			return ((BaseActivity) getActivity()).getLoadingDialog();
		} else {
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(getActivity());
				loadingDialog.setCancelable(true);
			}
			return loadingDialog;
		}
	}

	public void showLoadingDialog() {
		if (getActivity() == null) {
			return;
		}

		showLoadingDialog(null);
	}

	public void showLoadingDialog(String message) {
		if (getActivity() == null) {
			return;
		}

		getLoadingDialog().setMessage(message);
		getLoadingDialog().show();
	}

	public void hideLoadingDialog() {
		try {
			// Can build a dialog just to find it is not showing. Exceptions are printed and
			// swallowed.
			LoadingDialog loadingDialog = getLoadingDialog();
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
