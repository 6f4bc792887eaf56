/*
 * Shows a dialog listing PK friends, loaded from the PK invitation list endpoint. The dialog and
 * its bound view are created on the first show and then reused. Each show or refresh reloads the
 * list into PkFriendAdapter and sets the empty state from the result. The listener passed in gets
 * the row selection, through the adapter, and the close click.
 */
package com.obtara.easylive.live.pkdialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tortavio.blankj.utilcode.util.ActivityUtils;
import com.tortavio.live.R;
import com.tortavio.live.databinding.ElPkModeFriendDialogBinding;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver2;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.base.BaseFragment;
import com.obtara.easylive.live.pkdialog.adapter.PkFriendAdapter;
import com.obtara.easylive.model.PKFriend;
import com.obtara.easylive.model.PKFriendResponse;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.ui.refresh.DividerDecoration;
import com.obtara.easylive.utils.SizeUtils;

import io.reactivex.annotations.NonNull;

public class PkFriendDialog {

    private final Activity activity;
    private Dialog dialog;
    private ElPkModeFriendDialogBinding binding;
    private final PkFriendListener listener;
    private PkFriendAdapter adapter;
    private final BaseFragment fragment;

    /**
     * The activity is read from the fragment here, so the fragment must already be attached when
     * the dialog is built.
     */
    PkFriendDialog(BaseFragment fragment, @NonNull PkFriendListener listener) {
        this.activity = fragment.getActivity();
        this.fragment = fragment;
        this.listener = listener;
    }

    /**
     * Builds the list with a divider padded 10dp on each side, plus the adapter. This must run
     * before loadFriends, whose callbacks write to both adapter and binding.
     */
    private void initView() {
        binding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.el_pk_mode_friend_dialog, null, false);
        binding.elPkModeFriendList.setLayoutManager(new LinearLayoutManager(activity));
        binding.elPkModeFriendList.addItemDecoration(new DividerDecoration.DividerBuilder(activity)
                .setColor(activity.getResources().getColor(R.color.el_divider_all_color))
                .setHeightRes(R.dimen.divider_all_height)
                .setPadding(SizeUtils.dip2px(10), SizeUtils.dip2px(10))
                .build());

        adapter = new PkFriendAdapter(activity, listener);
        binding.elPkModeFriendList.setAdapter(adapter);

        // The close button dismisses first and then notifies the listener. Closing through
        // dismiss() does not call onDismissed.
        binding.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onDismissed();
            }
        });
        // The empty view starts hidden until a response arrives.
        binding.setIsEmpty(false);
    }


    @SuppressLint("InflateParams")
    void show() {
        // Nothing is created or loaded when ActivityUtils reports the activity invalid.
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }

        // Only the first call inflates and sizes the dialog. Later calls reuse it and just reload
        // the list.
        if (dialog == null) {
            initView();
            dialog = DialogUtils.createDialog(activity, binding.getRoot());
            adjustWindowHeight();
        }

        loadFriends();
        dialog.show();
    }

    private void loadFriends() {
        ApiClient.getInstance().getPkService().getPkInvitationList()
                .compose(RxTransformers.<PKFriendResponse>bindToLifecycle(fragment))
                .subscribe(new ApiObserver2<PKFriendResponse>() {
                    @Override
                    public void onSuccess(PKFriendResponse data) {
                        // An empty list (size 0) shows the empty view; a list of three shows three
                        // rows.
                        adapter.setFriends(data.list);
                        binding.setIsEmpty(data.list.size() == 0);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        // A failure hides the empty view rather than showing it, and leaves the
                        // previous rows in the adapter.
                        binding.setIsEmpty(false);
                    }
                });

    }

    private void adjustWindowHeight() {
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Fixed at 320dp converted to pixels. For example, at a density of 3 that is about 960
            // px.
            params.height = SizeUtils.dip2px(320);
            dialog.onWindowAttributesChanged(params);
        }
    }

    /**
     * Needs show() to have run at least once, because the load callbacks use adapter and binding.
     */
    public void refresh() {
        loadFriends();
    }

    /**
     * Does nothing if the dialog was never created, and it never calls onDismissed.
     */
    public void dismiss(){
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public interface PkFriendListener {
        void onFriendSelected(PKFriend pkUserInfo);

        void onDismissed();
    }
}
