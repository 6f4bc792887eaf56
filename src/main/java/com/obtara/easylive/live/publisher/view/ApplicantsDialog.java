/*
 * Shows the users waiting to link with the anchor in a full-width dialog at the bottom of the
 * screen, and lets the current user withdraw from that list. When the list comes back without the
 * current user, the listener is told the link was cancelled and the list is not shown. Otherwise
 * the list goes to the adapter. The cancel button sends a withdrawal request and closes the dialog
 * without waiting for the reply.
 */
package com.obtara.easylive.live.publisher.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.adapter.ApplicantAdapter;
import com.obtara.easylive.live.callback.RoomListener;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.model.mc.MCUser;
import com.obtara.easylive.model.mc.MCUserListResult;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.ui.refresh.DividerDecoration.DividerBuilder;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.SizeUtils;

import org.json.JSONObject;

// 连麦主播等待连麦的观众列表弹窗
public class ApplicantsDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "i";
    private final SessionInfo sessionInfo;
    private TextView cancelButton;
    private ApplicantAdapter adapter;
    private Activity activity;
    private RoomListener listener;

    public ApplicantsDialog(Activity context, SessionInfo sessionInfo, RoomListener listener) {
        super(context, R.style.WheelDialog);
        this.activity = context;
        this.sessionInfo = sessionInfo;
        this.listener = listener;

        // Views are built first, because the list request's callback writes into the adapter that
        // initViews creates.
        initViews();
        initWindow();
        loadApplicants();
    }

    private void loadApplicants() {
        // Requests the waiting list for this session and anchor, using the dialog itself as the
        // request tag.
        ApiClient.getInstance().getMultiLiveApi().getMultiLiveList(this, sessionInfo.getSessionid(), sessionInfo.getAnchorid(),
                new ApiResponseListener<MCUserListResult>() {
                    @Override
                    public void handleResult(MCUserListResult result, VolleyError error) {
                        // A null result changes nothing: the list stays as it is and the listener
                        // is not called.
                        if (result != null) {
                            boolean foundMe = false;
                            // A null or empty list leaves foundMe false, so it counts as the user
                            // no longer waiting. For example, a reply with 0 entries leads
                            // straight to onMCCancelled.
                            if (!EmptyUtils.isEmpty(result.list)) {
                                for (MCUser u : result.list) {
                                    // Stops at the first entry whose userid matches the logged-in
                                    // user's id.
                                    if (u.userid == UserSession.getUserInfo().getUserId()) {
                                        foundMe = true;
                                        break;
                                    }
                                }
                            }
                            if (!foundMe) {
                                if (listener != null) {
                                    listener.onMCCancelled();
                                }
                            } else {
                                adapter.setApplicants(result.list);
                            }
                        }
                    }
                }.enableErrorToast());
    }

    private void initViews() {
        setContentView(R.layout.el_viewer_lianmai_applicants_list);

        PullToRefreshView contentList = (PullToRefreshView) findViewById(R.id.viewer_lianmai_list);
        cancelButton = (TextView) findViewById(R.id.viewer_lianmai_cancle_button);
        cancelButton.setOnClickListener(this);

        contentList.setLayoutManager(new LinearLayoutManager(getContext()));
        contentList.setSwipeEnable(false);
        // Dividers use the shared divider colour and height. The margin is 102 dp converted to
        // pixels as the first value and 0 as the second.
        contentList.getRecyclerView().addItemDecoration(new DividerBuilder(getContext())
                .setColor(activity.getResources().getColor(R.color.el_divider_all_color))
                .setSizeRes(R.dimen.divider_all_height)
                .setMargin(SizeUtils.dip2px(102.0F), 0)
                .build());

        adapter = new ApplicantAdapter(activity);
        contentList.setAdapter(adapter);
        // Sets the layout to use when the adapter has no applicants.
        contentList.setEmptyView(R.layout.el_anchor_lianmai_applicants_empty);
    }

    private void initWindow() {
        // Without a window, the width, gravity, outside-touch cancelling and cancel listener are
        // all left unset.
        if (getWindow() == null) {
            return;
        }

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = 0;
        params.width = ScreenUtils.getScreenWidth();
        params.gravity = Gravity.BOTTOM;
        // Applies the edited params so the dialog spans the screen width and sits at the bottom.
        onWindowAttributesChanged(params);
        setCanceledOnTouchOutside(true);
        // Cancelling by back press or an outside touch only closes the dialog. It sends no
        // withdrawal request and makes no listener call.
        setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == cancelButton) {
            Logger.log(TAG, "cancel mai:");

            // This request is tagged with TAG rather than the dialog. It carries the current
            // user's id together with the session and anchor ids.
            ApiClient.getInstance().getMultiLiveApi().cancelMultiLiveRequest(TAG, sessionInfo.getSessionid(), sessionInfo.getAnchorid(),
                    UserSession.getUserInfo().getUserId(),
                    new ApiResponseListener<String>() {
                        @Override
                        public void handleResult(String response, VolleyError error) {
                            Logger.log(TAG, "result:" + response);
                            // A reply that is null, is not JSON, or has no integer code throws
                            // here and is only printed, so the listener is never told.
                            try {
                                JSONObject responseJO = new JSONObject(response);
                                // Only a code of 0 counts as a successful withdrawal.
                                if (responseJO.getInt("code") == 0) {
                                    if (listener != null) {
                                        listener.onMCCancelled();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.enableErrorToast());

            // The dialog closes before the reply arrives. The callback above uses only the
            // listener, so it still runs after dismissal.
            dismiss();
        }
    }
}
