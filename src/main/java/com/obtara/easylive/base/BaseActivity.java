/*
 * Abstract base for the app's activities. onCreate sets a transparent window background and tints
 * the status bar. setContentView wraps each layout in a ToolbarHelper and installs its toolbar as
 * the action bar. Page statistics are reported on resume and pause. On stop, image loads are
 * paused and the subclass's cancelRequest runs. It also offers permission helpers for API 23+, a
 * lazily built loading dialog that fragments share, and a channel-gated secret dialog.
 */
package com.obtara.easylive.base;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;

import com.tortavio.base.R;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.obtara.easylive.base.ToolbarHelper;
import com.obtara.easylive.activity.ActivityTracker;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.ui.SecretDialog;
import com.obtara.easylive.ui.widget.LoadingDialog;
import com.obtara.easylive.ui.widget.MyTitleBar;
import com.obtara.easylive.utils.DeviceUtils;
import com.obtara.easylive.utils.PrefsUtil;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends RxAppCompatActivity{
    protected SecretDialog mSecretPopupWindow;
    /**
     * Static and shared by every instance; each onStart overwrites it with that activity's simple
     * class name.
     */
    protected static String tag = "";
    private int DEFAULT_TOOLBAR_COLOR = 0;
    private float TOOLBAR_ALPHA = 0.1f;
    public Toolbar toolbar;
    protected ToolbarHelper mToolBarHelper;
    private MyTitleBar mAbTitleBar = null;
    protected boolean isToolBarVisible = true;
    protected boolean isContainFragments = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawableResource(R.drawable.transparent_background);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, DEFAULT_TOOLBAR_COLOR, TOOLBAR_ALPHA);
    }

    @Override
    protected void onStart() {
        super.onStart();
        tag = getClass().getSimpleName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When isContainFragments is true, only StatsUtils.onResume and onPause are called here;
        // page start and end are then reported by BaseFragment and BaseDialogFragment.
        if(isContainFragments){
            StatsUtils.onResume(this);
        }else{
            StatsUtils.logPageStart(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(isContainFragments){
            StatsUtils.onPause(this);
        }else{
            StatsUtils.logPageEnd(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, not only on destroy, so subclasses must cope with their requests
        // being cancelled while backgrounded.
        ImageManager.pauseRequestsRecursive(this);
        cancelRequest();
    }


    /**
     * isToolBarVisible must already be set, because it is read when the helper is built. The call
     * below takes a View, so it reaches the framework overload instead of recursing into this
     * method.
     */
    @Override
    public void setContentView(int layoutResID) {
        //constructor toolbar
        mToolBarHelper = new ToolbarHelper(this, layoutResID,isToolBarVisible);
        //init toolbar
        toolbar = mToolBarHelper.getToolBar();
        setContentView(mToolBarHelper.getContentView());
        setSupportActionBar(toolbar);
    }

    public void setContentView(int layoutResID, boolean visible) {
        isToolBarVisible = visible;
        setContentView(layoutResID);
    }

    /**
     * Requires setContentView to have run first, since toolbar is null before then. If the toolbar
     * has no title bar, a detached hidden one is created so the result is never null. The left
     * view's click listener is reset to finish() on every call, replacing any listener set
     * earlier.
     */
    public MyTitleBar getTitleBar(){
        if(mAbTitleBar == null){
            mAbTitleBar = (MyTitleBar)toolbar.findViewById(R.id.act_titlebar);
        }
        if(mAbTitleBar == null){
            mAbTitleBar = new MyTitleBar(this);
            mAbTitleBar.setVisibility(View.GONE);
        }
        mAbTitleBar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        return mAbTitleBar;
    }

    /**
     * Acts only when visible is false: it shifts the toolbar up by the theme's actionBarSize in
     * pixels.
     */
    private void setToolbarVisible(boolean visible) {
        if (visible) {
            return;
        }
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
            toolbar.setTranslationY(-actionBarHeight);
        }
    }

    /**
     * create custom toolbar
     */
    public void onCreateCustomToolBar(Toolbar toolbar) {
        toolbar.setContentInsetsRelative(0, 0);
    }

    public abstract void cancelRequest();

    /**
     * Returns this activity; it serves as the tag passed to RequestManager.cancelAll.
     */
    public RxAppCompatActivity getTag(){
        return this;
    }

    public static boolean isForeground() {
        return ActivityTracker.isForeground();
    }

    public boolean hasPermission(String permission) {
        // Below API 23, permissions are granted at install time, so the check reports true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        else
            return true;
    }

    public void requestPermission(String permission, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermissions(new String[]{permission}, requestCode);
    }

    public void requestPermission(String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermissions(permissions, requestCode);
    }

    /**
     * Returns true when the permission is already granted. Otherwise it starts the request and
     * returns false, and the outcome arrives later in onRequestPermissionsResult.
     */
    public boolean checkPermission(String permission, int requestCode) {
        if (!hasPermission(permission)) {
            requestPermission(permission, requestCode);
            return false;
        } else
            return true;
    }

    /**
     * Requests only the missing permissions, in one batch. An empty array returns true.
     */
    public boolean checkPermission(String[] permissions, int requestCode) {
        List<String> unauthorizedPermissions = new ArrayList<String>();
        for (String permission : permissions) {
            if (!hasPermission(permission))
                unauthorizedPermissions.add(permission);
        }
        if (unauthorizedPermissions.size() > 0) {
            String[] arrs = new String[unauthorizedPermissions.size()];
            unauthorizedPermissions.toArray(arrs);
            requestPermission(arrs, requestCode);
            return false;
        } else
            return true;
    }


    private LoadingDialog mLoadingDialog;

    /**
     * Built once and reused; BaseFragment and BaseDialogFragment borrow this instance when hosted
     * here.
     */
    public LoadingDialog getLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.setCancelable(true);
        }
        return mLoadingDialog;
    }
    public LoadingDialog showLoadingDialog(String message){
        // Exceptions from setMessage or show are printed and swallowed, and the dialog is still
        // returned.
        try {
            getLoadingDialog().setMessage(message);
            getLoadingDialog().show();
        }catch (Exception e){
            e.printStackTrace();
        }
        return getLoadingDialog();
    }

    public void showLoadingDialog(){
        getLoadingDialog().show();
    }


    public void hideLoadingDialog(){
        try {
            if(mLoadingDialog != null && mLoadingDialog.isShowing()){
                mLoadingDialog.dismiss();
                // Clearing the field makes the next show build a new dialog, so settings made on
                // the old instance are lost.
                mLoadingDialog = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void showSecretDialog(){
        // Applies only when the channel string contains one of these markers; getChannel may be
        // called up to four times.
        if(DeviceUtils.getChannel(this).contains("market_腾讯") ||  DeviceUtils.getChannel(this).contains("market_淘宝手机助手") || DeviceUtils.getChannel(this).contains("market_应用宝付费") || DeviceUtils.getChannel(this).contains("market_alifb")){

            // When the secret_dialog preference is true, nothing is shown.
            boolean hasShow = PrefsUtil.getBoolean("secret_dialog",new boolean[]{false});
            if(hasShow){
                return;
            }
            if(mSecretPopupWindow == null)
                mSecretPopupWindow = new SecretDialog(this);
            // Dismissing before show lets repeated calls re-show the same single instance.
            if(mSecretPopupWindow.isShowing()){
                mSecretPopupWindow.dismiss();
            }
            mSecretPopupWindow.show();
        }
    }
}
