/*
 * Drives the anchor's PK choices from a fragment. It asks the server for the match state, then
 * shows either the pending match dialog or the mode dialog, and handles the mode dialog's taps for
 * random match, friend PK, rules, rank and records. It owns the match, friend, interrupt and
 * punish dialogs, creates them on demand, reuses them, and closes them all in clearAllDialogs. PK
 * requests go through the PK service and are bound to the fragment's lifecycle. pkId must be set
 * through setPkId or restartPk before an interrupt is confirmed, because giveUpPk sends the stored
 * value.
 */
package com.obtara.easylive.live.pkdialog;

import android.app.Dialog;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;

import com.tortavio.blankj.utilcode.util.ActivityUtils;
import com.tortavio.live.R;
import com.tortavio.live.databinding.ElPkModeDialogBinding;
import com.tortavio.volley.toolbox.multipart.UrlEncodingHelper;
import com.google.gson.JsonObject;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver2;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.base.BaseFragment;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.LiveBaseActivity;
import com.obtara.easylive.live.callback.AnchorCallback;
import com.obtara.easylive.live.controller.WebSocketMessageController;
import com.obtara.easylive.model.PKErrorEvent;
import com.obtara.easylive.model.PKFriend;
import com.obtara.easylive.model.PKMatchStatusResponse;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.model.mc.MCUser;
import com.obtara.easylive.model.user.BaseCommonResponse;
import com.obtara.easylive.net.okhttp.GsonUtils;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class PkModeDialogController implements View.OnClickListener {

    private InterruptPkDialog interruptDialog;

    /**
     * Sent by giveUpPk; stays 0 until setPkId or restartPk stores a value.
     */
    private int pkId;
    private PkFriendDialog friendDialog;

    private Dialog modeDialog;
    private ElPkModeDialogBinding modeBinding;
    private PkMatchDialog matchDialog;

    private LiveBaseActivity activity;
    private final BaseFragment fragment;
    private SessionInfo sessionInfo;
    private LayoutInflater layoutInflater;

    private PkRestartDialog punishDialog;

    public PkModeDialogController(BaseFragment fragment, SessionInfo sessionInfo) {
        this.sessionInfo = sessionInfo;
        this.fragment = fragment;
        // The fragment must be attached to a LiveBaseActivity when this runs, or the cast or the
        // next line fails.
        this.activity = (LiveBaseActivity) fragment.getActivity();
        this.layoutInflater = activity.getLayoutInflater();
        // Tapping the match dialog cancels the pending match on the server.
        this.matchDialog = new PkMatchDialog(activity, v -> finishMatch());

    }

    public void checkMatchStatus() {
        ApiClient.getInstance()
                .getPkService()
                .getPkMatchStatus(sessionInfo.getSessionid())
                .compose(RxTransformers.bind(fragment))
                .subscribe(new ApiObserver2<PKMatchStatusResponse>() {
                    @Override
                    public void onSuccess(PKMatchStatusResponse response) {
                        // On code 0, status 1 shows the match dialog in place of the mode dialog,
                        // and any other status shows the mode dialog; a non-zero code only toasts
                        // the server message.
                        if (response.code == 0) {
                            if (response.status == 1) {
                                matchDialog.show();
                                return;
                            }

                            // Checked here because the mode dialog is built and shown directly,
                            // whereas PkMatchDialog.show runs its own check.
                            if (!ActivityUtils.isActivityValid(activity)) {
                                return;
                            }

                            if (modeDialog == null) {
                                modeBinding = DataBindingUtil.inflate(layoutInflater, R.layout.el_pk_mode_dialog, null, false);
                                modeBinding.setOnClickListener(PkModeDialogController.this);
                                modeDialog = DialogUtils.createDialog(activity, modeBinding.getRoot());
                            }
                            modeDialog.show();
                        } else {
                            ToastUtil.showShortToast(response.msg);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e1) {
                        super.onFailure(e1);
                    }
                }.setShowErrorToast(true));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A plain if ahead of the else-if chain; the ids differ, so only one branch acts per tap.
        if (id == R.id.el_pk_my_rank_tv) {
            dismissModeDialog();
            StatsUtils.onEvent(activity, "PK_rank_click");
            GlobalConfigManager.getInstance().onConfigReady(() -> {
                String elpkrankinfo = GlobalConfigManager.getInstance().getServerConfig().getWeexResource().elpkrankinfo;
                long enablepkranktime = GlobalConfigManager.getInstance().getServerConfig().enablepkranktime;
                // While the configured start time is still in the future, only a toast is shown; a
                // value of 0 or less skips the check and opens the rank page.
                if (enablepkranktime > 0 && new Date(enablepkranktime).after(new Date(System.currentTimeMillis()))) {
                    ToastUtil.showLongToast("PK排位赛将于次月1日开启");
                } else {
                    // The anchor id is sent as JSON, UTF-8 URL-encoded, after "&params=". For
                    // example, {"anchorid":123} becomes %7B%22anchorid%22%3A123%7D. Because "&" is
                    // appended, the configured URL is expected to carry a query string already.
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("anchorid", sessionInfo.getAnchorid());
                    String paramsString = GsonUtils.toJson(params);
                    SchemeRouter.handleUri(activity, elpkrankinfo + "&params=" + UrlEncodingHelper.encode(paramsString, "utf-8"));
                }
                return null;
            });
        }
        if (id == R.id.pk_mode_dialog_mode_match_tv) {
            requestMatch();
        } else if (id == R.id.pk_mode_dialog_mode_friend_tv) {
            showFriendDialog();
            dismissModeDialog();
        } else if (id == R.id.pk_mode_dialog_tip_iv) {
            showRules();
        } else if (id == R.id.el_pk_my_exploit_tv) {
            // The records page gets the anchor id and session id as a URL-encoded JSON body,
            // appended after "&params=" like the rank page.
            GlobalConfigManager.getInstance().onConfigReady(() -> {
                String pk_records = GlobalConfigManager.getInstance().getServerConfig().getWeexResource().pk_records;
                int anchorid = sessionInfo.getAnchorid();
                int sessionid = sessionInfo.getSessionid();
                JsonObject body = new JsonObject();
                body.addProperty("anchorid", anchorid);
                body.addProperty("sessionid", sessionid);
                String params = body.toString();
                // The one-argument URLEncoder.encode uses the platform default charset, whereas
                // the rank branch names utf-8 explicitly.
                String url = pk_records + "&params=" + URLEncoder.encode(params);
                SchemeRouter.handleUri(activity, url);
                return null;
            });
        }
    }

    private void dismissModeDialog() {
        if (modeDialog != null) {
            modeDialog.dismiss();
        }
    }

    /**
     * Also called when the friend dialog is dismissed.
     */
    public void requestMatch() {
        StatsUtils.onEvent(activity, "click_pk_match");
        ApiClient.getInstance().getPkService()
                .requestPkMatch(sessionInfo.getSessionid(), UserSession.getUserInfo().userId)
                .compose(RxTransformers.bind(fragment))
                .subscribe(new ApiObserver2<BaseCommonResponse>() {
                    @Override
                    public void onSuccess(BaseCommonResponse response) {
                        if (EmptyUtils.isNull(response)) {
                            return;
                        }
                        // Codes 0 and 2 both close the mode dialog and show the match dialog; code
                        // 2 also toasts the server message, and any other code only toasts it.
                        if (response.code == 0) {
                            dismissModeDialog();
                            matchDialog.show();
                        } else if (response.code == 2) {
                            dismissModeDialog();
                            matchDialog.show();
                            ToastUtil.showShortToast(response.msg);
                        } else {
                            ToastUtil.showShortToast(response.msg);
                        }
                    }
                }.withLoading(activity).setShowErrorToast(true));
    }

    /**
     * The match dialog closes only on code 0, but the server message is toasted either way.
     */
    private void finishMatch() {
        StatsUtils.onEvent(activity, "click_finish_pk_match");
        ApiClient.getInstance().getPkService()
                .cancelPkMatch(UserSession.getUserInfo().userId)
                .compose(RxTransformers.bind(fragment))
                .subscribe(new ApiObserver2<BaseCommonResponse>() {
                    @Override
                    public void onSuccess(BaseCommonResponse response) {
                        if (EmptyUtils.isNull(response)) {
                            return;
                        }

                        if (response.code == 0) {
                            matchDialog.dismiss();
                        }
                        ToastUtil.showShortToast(response.msg);
                    }
                }.withLoading(activity).setShowErrorToast(true));
    }

    private void showRules() {
        ApiClient.getInstance().getPkService().getPkRules()
                .compose(RxTransformers.bind(fragment))
                .subscribe(new ApiObserver2<String>() {
                    @Override
                    public void onSuccess(String s) {
                        // The rules text returned by the server is shown in the shared rules
                        // dialog titled PK规则.
                        DialogUtils.showRulesDialog(activity, s, 3, "PK规则");
                    }
                }.setShowErrorToast(true));
    }

    /**
     * Created once with friendListener and reused on later calls.
     */
    public void showFriendDialog() {
        if (friendDialog == null) {
            friendDialog = new PkFriendDialog(fragment, friendListener);
        }
        friendDialog.show();
    }

    /**
     * Closes every dialog, then stores the new id for a later give-up.
     */
    public void restartPk(int pkId) {
        clearAllDialogs();
        setPkId(pkId);
    }

    /**
     * Returns false and shows nothing when not in a PK. confirmTextId is passed as the confirm
     * dialog's type, so 3 gives the punish title, while the button text is always
     * el_pk_interrupt_confirm_ok_btn1.
     */
    public boolean showInterruptDialog(boolean isInPk, int confirmTextId, AnchorCallback callback) {
        if (isInPk) {
            if (interruptDialog == null) {
                interruptDialog = new InterruptPkDialog(activity);
            }
            // Replaced on each call, so the shared interrupt dialog confirms with this call's
            // callback.
            interruptDialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitInterrupt(callback);
                }
            });
            interruptDialog.showConfirmDialog(R.string.el_pk_interrupt_confirm_ok_btn1, confirmTextId);
            return true;
        }
        return false;
    }

    /**
     * Codes 3 and 5 are posted to the default EventBus as a PKErrorEvent; code 0 asks the
     * callback, if one is given, to close; other codes are ignored.
     */
    private void submitInterrupt(AnchorCallback callback) {
        ApiClient.getInstance().getPkService()
                .giveUpPk(pkId)
                .compose(RxTransformers.bind(fragment))
                .subscribe(new ApiObserver2<BaseCommonResponse>() {
                    @Override
                    public void onSuccess(BaseCommonResponse response) {
                        if (response.code == 5 || response.code == 3) {
                            EventBus.getDefault().post(new PKErrorEvent(response.code));
                        } else if (response.code == 0) {
                            if (callback != null) {
                                callback.onCloseRequested();
                            }
                        }
                    }
                });
    }

    public void setPkId(int pkId) {
        this.pkId = pkId;
    }


    /**
     * Acts on the tapped friend's status: 1 invites, 2 cancels an invitation, 3 accepts one, and
     * other values do nothing.
     */
    private PkFriendDialog.PkFriendListener friendListener = new PkFriendDialog.PkFriendListener() {
        // One observer instance serves both the invite and cancel calls; on code 0 it refreshes
        // the friend list, and it always toasts the message.
        private ApiObserver2<BaseCommonResponse> responseObserver = new ApiObserver2<BaseCommonResponse>() {
            @Override
            public void onSuccess(BaseCommonResponse response) {
                if (response.code == 0) {
                    friendDialog.refresh();
                }
                ToastUtil.showShortToast(response.msg);
            }
        };

        @Override
        public void onFriendSelected(PKFriend friend) {
            switch (friend.status) {
                case 1:
                    ApiClient.getInstance().getPkService().inviteForPk(friend.userId)
                            .compose(RxTransformers.bind(fragment))
                            .subscribe(responseObserver);
                    break;
                case 2:
                    ApiClient.getInstance().getPkService().cancelPkInvitation(friend.userId)
                            .compose(RxTransformers.bind(fragment))
                            .subscribe(responseObserver);
                    break;
                case 3:
                    ApiClient.getInstance().getPkService().acceptPkInvitation(friend.userId)
                            .compose(RxTransformers.bind(fragment))
                            .subscribe(new ApiObserver2<BaseCommonResponse>() {
                                @Override
                                public void onSuccess(BaseCommonResponse commonResponse) {
                                    if (commonResponse.code == 0) {
                                        // A successful accept closes the friend dialog, which in
                                        // turn triggers onDismissed.
                                        friendDialog.dismiss();
                                    }
                                    ToastUtil.showShortToast(commonResponse.msg);
                                }
                            });
                    break;
                default:
                    break;
            }
        }

        // Closing the friend dialog starts a random match request.
        @Override
        public void onDismissed() {
            requestMatch();
        }
    };

    /**
     * The dialog is created once; a punish message that arrives while it is showing is ignored
     * rather than restarting it.
     */
    public void showPunishDialog(WebSocketMessageController.PkEndPunishMsg message) {
        if (punishDialog == null) {
            punishDialog = new PkRestartDialog(activity);
        }

        if (punishDialog.isShowing()) {
            return;
        }

        punishDialog.show(message.pkid, message.confirmgap);
    }

    private void dismissPunishDialog() {
        if (punishDialog != null) {
            punishDialog.dismiss();
        }
    }

    /**
     * Each dialog is null-checked, so this can run before any dialog has been created.
     */
    public void clearAllDialogs() {
        Logger.debug("dismissDialog", " clearAllDialog");
        dismissPunishDialog();
        if (interruptDialog != null) {
            interruptDialog.dismissAll();
        }

        if (matchDialog != null) {
            matchDialog.dismiss();
        }

        if (friendDialog != null) {
            friendDialog.dismiss();
        }

        if (modeDialog != null) {
            modeDialog.dismiss();
        }
    }

    /**
     * Toggles the dialog. If the interrupt dialog is showing, both dialogs close; otherwise it
     * shows the opponent's details, with reason used as the type. Confirming calls giveUpPk
     * without a callback.
     */
    public void showOpponentInterrupt(MCUser user, int reason) {
        if (interruptDialog == null) {
            interruptDialog = new InterruptPkDialog(activity);
        }

        interruptDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitInterrupt(null);
            }
        });

        if (interruptDialog.isShowing()) {
            interruptDialog.dismissAll();
        } else {
            interruptDialog.showInterruptDialog(sessionInfo, user, reason);
        }
    }
}
