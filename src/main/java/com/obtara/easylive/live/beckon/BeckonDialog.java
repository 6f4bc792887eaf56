/*
 * Shows a dialog that lets the current user send a summon message to fans for a target user in an
 * anchor's room. show() loads the target's profile, then the summon info (remaining sends, title,
 * content, description) from the mic API, and only then builds the dialog. The parsed fields and
 * the profile are instance state that the dialog's click handlers read and update. If the target's
 * profile has an empty getAccounttype1, the send-times label becomes a binding link: it
 * authorizes, fetches the summon info again and refreshes the open dialog in place. Sending asks
 * for confirmation, calls summonFans and closes the dialog.
 */
package com.obtara.easylive.live.beckon;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortavio.blankj.utilcode.util.SPUtils;
import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.EasyLiveManager;
import com.obtara.easylive.ResultCallback;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.model.SimpleUserInfo;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.ui.widget.LoadingDialog;
import com.obtara.easylive.utils.ResourceUtils;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.ToastUtil;

import org.json.JSONObject;

public class BeckonDialog {
    private Dialog dialog;
    private String title;
    private String description;
    /**
     * Message text: first the server's default, then whatever the user typed when send is pressed.
     */
    private String content;
    /**
     * Sends left as reported by the server. It stays 0 until a response says otherwise, so the
     * send button refuses to send before a successful fetch.
     */
    private int remainTimes = 0;
    private Activity activity;
    private LoadingDialog loadingDialog;
    private int anchorId;
    private int targetUserId;
    /**
     * Target's profile. It is null until the first fetch succeeds, and it is set back to null
     * after binding, which turns off the send button's redirect to binding.
     */
    private SimpleUserInfo userInfo;

    public BeckonDialog(Activity activity) {
        this.activity = activity;
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setCancelable(true);
    }

    public static boolean isSummonEnabled() {
        // True only when the server config's summon flag equals 1.
        return GlobalConfigManager.getInstance().getServerConfig().getSummonfans() == 1;
    }

    public static boolean isNewIconVisible() {
        // The flag lives in a preference store named after the current account id and defaults to
        // true. The icon therefore shows until showDialog records that this account has opened the
        // dialog once.
        return  isSummonEnabled() && SPUtils.getInstance(
            String.valueOf(UserSession.getUserInfo().getAccountid())).getBoolean("beckon_new_icon_visible", true);
    }

    public void show(final int anchorId, final int targetUserId, final DialogInterface.OnDismissListener dismissListener) {
        this.anchorId = anchorId;
        this.targetUserId = targetUserId;
        // The loading dialog stays up across both requests and is dismissed on each path that ends
        // the chain.
        loadingDialog.show();
        ApiClient.getInstance().getUserApi().getUserInfo(activity, targetUserId, new ApiResponseListener<SimpleUserInfo>() {
            @Override
            public void handleResult(SimpleUserInfo result, VolleyError error) {
                if(result != null){
                    userInfo = result;
                    // The summon info is requested only after the profile arrives, because
                    // createDialog reads userInfo.
                    ApiClient.getInstance().getMicApi().getSummonFansInfo(activity, anchorId, targetUserId, new ApiResponseListener<String>() {
                        @Override
                        public void handleResult(String result, VolleyError error) {
                            Logger.debug("beckon",result);
                            if(result != null){
                                try {
                                    JSONObject object = new JSONObject(result);
                                    // getInt throws if remain is missing. The catch still shows
                                    // the dialog with whatever fields were parsed, and remainTimes
                                    // keeps its previous value.
                                    remainTimes = object.getInt("remain");
                                    if (remainTimes > 0) {
                                        // Wraps the server title in bullets, so a title of Hello
                                        // becomes •Hello•. Text fields are only replaced when
                                        // sends remain, so with remain 0 the layout's default text
                                        // shows.
                                        title = new StringBuffer().append("•").append(object.getString("title")).append("•").toString();
                                        content = object.getString("content");
                                        description = object.getString("desc");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // showDialog creates and shows the dialog, so the dismiss listener
                                // can only be attached after it.
                                showDialog();
                                //监听属性生效
                                if (dismissListener != null) {
                                    dialog.setOnDismissListener(dismissListener);
                                }
                            }
                            // A null summon response shows no dialog, and the loading dialog is
                            // closed either way.
                            loadingDialog.dismiss();
                        }
                    });
                } else {
                    loadingDialog.dismiss();
                }

            }
        }.enableErrorToast());
    }


    /**
     * Nulling the reference lets a later show() create a fresh dialog. The method does nothing
     * when no dialog exists.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void showDialog() {
        dialog = createDialog(activity);
        // Marks this account as having seen the dialog, which makes isNewIconVisible return false
        // from now on.
        SPUtils.getInstance(String.valueOf(UserSession.getUserInfo().getAccountid())).put("beckon_new_icon_visible", false);
    }

    private Dialog createDialog(Activity activity) {
        // Each text view is only overwritten when the matching field is non-empty; otherwise the
        // layout's own text stays.
        final View view = LayoutInflater.from(activity).inflate(R.layout.el_beckon_layout, null);
        final TextView title = ((TextView) view.findViewById(R.id.textview_beckon_title));
        if (!TextUtils.isEmpty(this.title)) {
            title.setText(this.title);
        }
        final TextView description = ((TextView) view.findViewById(R.id.textview_beckon_description));
        if (!TextUtils.isEmpty(this.description)) {
            description.setText(this.description);
        }
        final EditText content = ((EditText) view.findViewById(R.id.edittext_beckon_content));
        if (!TextUtils.isEmpty(this.content)) {
            content.setText(this.content);
            // Puts the cursor after the prefilled text so typing appends to it.
            content.setSelection(this.content.length());
        }
        final TextView textViewSendTimes = ((TextView) view.findViewById(R.id.textview_send_times));

        // An empty account type on the target profile means binding comes first, so the label
        // becomes an underlined link instead of the remaining count.
        if (TextUtils.isEmpty(userInfo.getAccounttype1())) {
            textViewSendTimes.setText(Html.fromHtml(activity.getResources().getString(R.string.fans_beckon_tips_bindchangba)));
            //下划线
            textViewSendTimes.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            textViewSendTimes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After a successful authorization the summon info is fetched again and the
                    // already open dialog is updated in place. A failed authorization leaves the
                    // dialog unchanged.
                    EasyLiveManager.getInstance().authorize(activity, activity.getString(R.string.fans_backon_tips_bingchangba_title), new ResultCallback<Object>() {
                        @Override
                        public void onSuccess(Object result) {
                            loadingDialog.show();
                            ApiClient.getInstance().getMicApi().getSummonFansInfo(activity, anchorId, targetUserId, new ApiResponseListener<String>() {
                                @Override
                                public void handleResult(String result, VolleyError error) {
                                    Logger.debug("beckon", result);
                                    if (result != null) {
                                        try {
                                            JSONObject object = new JSONObject(result);
                                            remainTimes = object.getInt("remain");
                                            if(remainTimes > 0) {
                                                // Same parsing as in show(). The outer fields are
                                                // qualified because the local views title,
                                                // description and content shadow them.
                                                BeckonDialog.this.title = new StringBuffer().append("•").append(object.getString("title")).append("•").toString();
                                                BeckonDialog.this.content = object.getString("content");
                                                BeckonDialog.this.description = object.getString("desc");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (!TextUtils.isEmpty(BeckonDialog.this.title)) {
                                            title.setText(BeckonDialog.this.title);
                                        }
                                        if (!TextUtils.isEmpty(BeckonDialog.this.description)) {
                                            description.setText(BeckonDialog.this.description);
                                        }
                                        if (!TextUtils.isEmpty(BeckonDialog.this.content)) {
                                            content.setText(BeckonDialog.this.content);
                                            content.setSelection(BeckonDialog.this.content.length());
                                        }
                                        // From here on the label shows the remaining count. Its
                                        // click handler is removed, and the underline bit is
                                        // cleared with a mask that keeps the other paint flags.
                                        textViewSendTimes.setText(Html.fromHtml(activity.getResources().getString(R.string.fans_beckon_send_times, remainTimes)));
                                        //下划线
                                        textViewSendTimes.setOnClickListener(null);
                                        textViewSendTimes.getPaint().setFlags(textViewSendTimes.getPaint().getFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                                        // The account is bound now, so send no longer redirects to binding.
                                        userInfo = null;
                                    }
                                    loadingDialog.dismiss();
                                }
                            });
                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {

                        }
                    });
                }
            });
        } else {
            textViewSendTimes.setText(Html.fromHtml(activity.getResources().getString(R.string.fans_beckon_send_times, remainTimes)));
        }

        view.findViewById(R.id.imageview_beckon_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the help address from resources through the app's scheme router.
                SchemeRouter.handleUri(activity, activity.getString(R.string.beckon_help_url));
            }
        });

        view.findViewById(R.id.button_beckon_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //未绑定辈壳ID,显示绑定辈壳ID
                if (userInfo != null && TextUtils.isEmpty(userInfo.getAccounttype1())) {
                    textViewSendTimes.performClick();
                    return;
                }

                // Saves the edited text so the confirmed request sends what the user typed.
                BeckonDialog.this.content = content.getText().toString();
                if (TextUtils.isEmpty(BeckonDialog.this.content)) {
                    //检测输入内容是否为空
                    DialogUtils.showAlert(activity, activity.getString(R.string.fans_backon_content_null));
                    return;
                } else {
                    //检测剩余次数是否有效
                    if (remainTimes <= 0) {
                        DialogUtils.showAlert(activity, activity.getString(R.string.fans_backon_remain_times_tips));
                        return;
                    } else {
                        // The confirm text shows the count left after this send: with remainTimes
                        // 3 it shows 2.
                        DialogUtils.showConfirmDialog(activity, activity.getResources().getString(R.string.fans_beckon_remain_times, remainTimes - 1), "",
                                ResourceUtils.getString(R.string.ok), ResourceUtils.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        loadingDialog.show();
                                        ApiClient.getInstance().getMicApi().summonFans(activity, anchorId, targetUserId, BeckonDialog.this.content,
                                                new ApiResponseListener<String>() {
                                                    @Override
                                                    public void handleResult(String result, VolleyError error) {
                                                        // The loading dialog is closed before parsing. A
                                                        // non-empty desc from the response is shown as a
                                                        // long toast, and the summon dialog is dismissed
                                                        // whatever the result.
                                                        loadingDialog.dismiss();
                                                        if (!TextUtils.isEmpty(result)) {
                                                            try {
                                                                Logger.debug("beckon", result);
                                                                JSONObject object = new JSONObject(result);
                                                                remainTimes = object.getInt("remain");
                                                                String desc = object.getString("desc");
                                                                if(!TextUtils.isEmpty(desc)){
                                                                    ToastUtil.showLongToast(desc);
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                        dismissDialog();
                                                    }
                                                }.enableErrorToast());
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                }

            }
        });

        // The dialog is shown here, before show() attaches its dismiss listener.
        final Dialog hw = DialogUtils.createDialog(activity, view);
        hw.show();
        return hw;
    }

}
