/*
 * Drives the per-user popup in an audio or multi-user live room and a confirmation dialog for
 * ending a user's link. showUserMenu installs a listener on the single AudioAnchorOperatePopup
 * created in the constructor. showMenuForUser then opens that popup for a seat's user. The popup's
 * seat and kick actions go to the caller's listener, while mute opens the nested
 * LeaveChannelDialog, which is created lazily on the first mute action and kept afterwards.
 * onChannelLeft and dismissAll close what is open when the room state changes.
 */
package com.obtara.easylive.live.publisher.fragment;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.live.IntermediaryFloatLayerFragment;
import com.obtara.easylive.live.controller.WebSocketMessageController;
import com.obtara.easylive.live.controller.base.LiveControllerBase;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.model.mc.MCUser;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.ui.widget.AudioAnchorOperatePopup;
import com.obtara.easylive.utils.SizeUtils;

/**
 * 说明: 音频直播、音频直播和多人连麦中对用户进行管理的弹窗组件控制器。
 */
public class LiveUserMenuController {

    private final IntermediaryFloatLayerFragment fragment;
    private AudioAnchorOperatePopup userMenu;
    private LeaveChannelDialog leaveDialog;

    /**
     * The popup is built once from the fragment's context and reused for every user.
     */
    public LiveUserMenuController(IntermediaryFloatLayerFragment fragment) {
        userMenu = new AudioAnchorOperatePopup(fragment.getContext());
        this.fragment = fragment;
    }

    /**
     * Installs a wrapper as the popup's listener. The passed listener receives only seat and kick
     * actions; mute opens the leave-confirmation dialog instead. Each action ignores a null user
     * or a userid of zero or below, and leaves the popup open in that case.
     */
    public void showUserMenu(SessionInfo sessionInfo, AudioAnchorOperatePopup.AnchorActionListener listener) {
        userMenu.setListener(new AudioAnchorOperatePopup.AnchorActionListener() {
            @Override
            public void onMuteClicked(MCUser user) {
                if (user == null || user.userid <= 0) {
                    // no user selected
                    return;
                }
                // Built on the first mute action and reused afterwards, so it keeps the
                // sessionInfo from the showUserMenu call that was current at that first action.
                if (leaveDialog == null) {
                    leaveDialog = new LeaveChannelDialog(fragment, sessionInfo);
                }
                // The dialog is shown before the popup is dismissed, and it records this user in
                // pendingUserId for its OK button.
                showLeaveDialog(user);
                userMenu.dismiss();
            }

            @Override
            public void onSeatClicked(MCUser user, int resId) {
                if (user == null || user.userid <= 0) {
                    // no user selected
                    return;
                }
                listener.onSeatClicked(user, resId);
                userMenu.dismiss();
            }

            @Override
            public void onKickClicked(MCUser user) {
                if (user == null || user.userid <= 0) {
                    // no user selected
                    return;
                }
                listener.onKickClicked(user);
                userMenu.dismiss();
            }
        });
    }

    /**
     * Opens the popup anchored to anchorView for a seated user; a null user or userid 0 marks an
     * empty seat and shows nothing. isMute and hadChanged are passed to the popup unchanged.
     */
    public void showMenuForUser(MCUser user, View anchorView, boolean isMute, boolean hadChanged) {
        if (user == null) {
            return;
        }
        if (user.userid == 0) {
            // no user in seat.
            return;
        }
        userMenu.show(user, anchorView, isMute, hadChanged);
    }

    /**
     * Does nothing until leaveDialog exists, that is, until a mute action has been taken from the
     * popup.
     */
    public void showLeaveDialog(MCUser user) {
        if (leaveDialog != null) {
            leaveDialog.showDialog(user);
        }
    }

    /**
     * Closes the popup only when its current user matches the userid in the leave message; a shown
     * leave dialog stays up.
     */
    public void onChannelLeft(WebSocketMessageController.MLLeaveChannelMessage message) {
        if (userMenu != null && userMenu.getUserId() == message.userid) {
            userMenu.dismiss();
        }
    }

    public void dismissAll() {
        if (userMenu != null) {
            userMenu.dismiss();
        }
        if (leaveDialog != null) {
            leaveDialog.dismissDialog();
        }
    }


    /**
     * Confirmation dialog showing the pending user's and the anchor's avatars; on OK it sends an
     * endMultiLive request naming the pending user.
     */
    private static class LeaveChannelDialog extends LiveControllerBase {


        private Dialog dialog;
        /**
         * Window size in dp, passed through SizeUtils.dip2px when the dialog is shown.
         */
        private int dialogWidthDp = 278;
        private int dialogHeightDp = 180;

        private IntermediaryFloatLayerFragment fragment;
        private SessionInfo sessionInfo;

        /**
         * The user id the OK button acts on, set each time the dialog is shown; a value of 0 makes
         * OK return without closing the dialog.
         */
        private int pendingUserId;

        LeaveChannelDialog(IntermediaryFloatLayerFragment fragment, SessionInfo sessionInfo) {
            this.fragment = fragment;
            this.sessionInfo = sessionInfo;
        }

        void showDialog(MCUser user) {
            // Needs an attached fragment for its context; when it is detached the call is dropped
            // and pendingUserId is left unchanged.
            if (fragment == null || !fragment.isAdded()) {
                return;
            }
            pendingUserId = user.userid;
            Context ctx = fragment.getContext();
            // A fresh view and Dialog are built on every call, and the dialog field is overwritten
            // with the new instance.
            View dialogView = LayoutInflater.from(ctx).inflate(R.layout.el_live_audio_leave_dialog, null);

            ImageView anchorHeaderIv = (ImageView) dialogView.findViewById(R.id.anchor_head_iv);
            ImageView zhuChiHeaderIv = (ImageView) dialogView.findViewById(R.id.zhuchi_head_iv);
            TextView leaveOkTv = (TextView) dialogView.findViewById(R.id.audio_live_leave_ok_tv);
            TextView leaveCancelTv = (TextView) dialogView.findViewById(R.id.audio_live_leave_cancel_tv);

            ImageManager.loadTypedUrl(ctx, anchorHeaderIv, user.headphoto, ImageManager.ImageType.SMALL);
            // The second avatar is the anchor's; a null sessionInfo passes an empty URL instead of
            // being dereferenced.
            ImageManager.loadTypedUrl(ctx, zhuChiHeaderIv, sessionInfo == null ? "" : sessionInfo
                    .getAnchorinfo().headPhoto, ImageManager.ImageType.SMALL);

            dialog = DialogUtils.createDialog(ctx, dialogView, false);
            Window dialogWindow = dialog.getWindow();
            assert (dialogWindow != null);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);
            lp.width = SizeUtils.dip2px(dialogWidthDp);
            lp.height = SizeUtils.dip2px(dialogHeightDp);
            dialogWindow.setAttributes(lp);
            dialog.show();
            leaveOkTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request's result is only logged, and the dialog closes right away
                    // without waiting for it. When sessionInfo is null, no request is sent but the
                    // dialog still closes.
                    if (pendingUserId == 0) {
                        return;
                    }
                    if (sessionInfo != null) {
                        ApiClient.getInstance().getMultiLiveApi()
                                .endMultiLive(fragment, sessionInfo.getSessionid(), sessionInfo.getAnchorid(), pendingUserId, new ApiResponseListener<String>() {

                                    @Override
                                    public void handleResult(String result, VolleyError error) {
                                        Logger.log("dd", "endMultilive result:" + result);
                                    }
                                });
                    }

                    dialog.dismiss();
                    // Clearing the field lets dismissDialog skip a dialog that is already gone.
                    dialog = null;
                }
            });
            leaveCancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    dialog = null;
                }
            });
        }


        /**
         * Only a showing dialog is dismissed and cleared; a non-null dialog that is not showing
         * keeps its reference.
         */
        public void dismissDialog() {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        }
    }

}
