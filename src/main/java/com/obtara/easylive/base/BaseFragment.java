/*
 * Abstract base for fragments. It builds the root view once per instance and reattaches it each
 * time the view is recreated. onViewReady runs after view creation, and initData runs after
 * onActivityCreated. It reports page statistics, and it cancels requests tagged with this fragment
 * when its view is destroyed. Loading-dialog helpers reuse the host BaseActivity's dialog when
 * there is one, and UI-thread variants post through SerializableUtils.
 */
package com.obtara.easylive.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.trello.rxlifecycle2.components.support.RxFragment;
import com.obtara.easylive.global.RequestManager;
import com.obtara.easylive.ui.widget.LoadingDialog;
import com.obtara.easylive.utils.SerializableUtils;
import com.obtara.easylive.utils.StatsUtils;

public abstract class BaseFragment extends RxFragment {

    protected View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView survives onDestroyView, so createContentView runs once per instance and later
        // view creations get the same view back.
        if (rootView == null) {
            rootView = createContentView(inflater, container, savedInstanceState);
        }

        ViewParent parent = rootView.getParent();
        // A retained view may still sit in its previous container. Adding a view that already has
        // a parent throws IllegalStateException, so it is detached first.
        if (parent != null) {
            ((ViewGroup) parent).removeView(rootView);
        }

        return rootView;
    }

    /**
     * create root view for fragment
     */
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @CallSuper
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewReady(view, savedInstanceState);
    }

    /**
     * 在确保view存在之后 在onViewCreated调用, 之后不需要再有第二个onViewCreated,此处
     */
    protected void onViewReady(View view, Bundle savedInstanceState) {

    }

    @CallSuper
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Subclasses load data in initData; it receives the same saved-state bundle.
        initData(savedInstanceState);
    }

    protected abstract void initData(Bundle savedInstanceState);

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

    @CallSuper
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //取消本Fragment的所有请求
        RequestManager.cancelAll(this);
    }

    public View getRootView() {
        return rootView;
    }

    public void requestPermission(String permission, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermissions(new String[]{permission}, requestCode);
    }

    protected LoadingDialog loadingDialog;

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

    private LoadingDialog prepareLoadingDialog(boolean touchOutside){
        // Overwrites the field with whatever getLoadingDialog returns, which may be the host
        // activity's dialog.
        loadingDialog = getLoadingDialog();
        // When the dialog belongs to the host activity, this setting stays in effect for the
        // activity's later shows too.
        loadingDialog.setCanceledOnTouchOutside(touchOutside);
        return loadingDialog;
    }

    public void showLoadingDialog() {
        if (getActivity() == null) {
            return;
        }

        showLoadingDialog(null);
    }

    public void showLoadingDialogOnUiThread(final String message){
        if (getActivity() == null) {
            return;
        }

        // getActivity is checked when the call is made, not when the posted task runs. This path
        // always disables cancel-on-touch-outside.
        SerializableUtils.runOnUiThread(()->showLoadingDialogTouchOutside(message,false));
    }

    public void hideLoadingDialogOnUiThread(){
        if (getActivity() == null) {
            return;
        }
        SerializableUtils.runOnUiThread(()->hideLoadingDialog());
    }

    public void showLoadingDialog(String message) {
        if (getActivity() == null) {
            return;
        }

        getLoadingDialog().setMessage(message);
        getLoadingDialog().show();
    }

    public void showLoadingDialogTouchOutside(String message, boolean canceledOnTouchOutside){
        if (getActivity() == null) {
            return;
        }
        // Both calls return the same dialog, so the message and show apply to one instance.
        prepareLoadingDialog(canceledOnTouchOutside).setMessage(message);
        prepareLoadingDialog(canceledOnTouchOutside).show();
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


    public void finishHostActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Alias for finishHostActivity; it does nothing when the fragment is detached.
     */
    public void finish(){
        finishHostActivity();
    }

    protected boolean isFragmentActive() {
        return isAdded() && getActivity() != null;
    }
}
