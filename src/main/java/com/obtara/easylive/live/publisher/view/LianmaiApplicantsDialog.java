/*
 * Bottom dialog that lists the users returned by getMultiLiveList for one session. The constructor
 * builds the list and adapter first, then sizes the window, then requests users for the session's
 * id and anchor id. A non-empty result is handed to the adapter, and the LinkListener is passed
 * through to ApplicantListAdapter.
 */
package com.obtara.easylive.live.publisher.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.WindowManager;

import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.live.adapter.ApplicantListAdapter;
import com.obtara.easylive.live.agora.listener.LinkListener;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.model.mc.MCUserListResult;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.ui.refresh.DividerDecoration;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.utils.EmptyUtils;

public class LianmaiApplicantsDialog extends Dialog {

    private static final String TAG="g";
    private Activity activity;
    private SessionInfo session;

    private ApplicantListAdapter adapter;
    private final LinkListener agoraListener;
    public LianmaiApplicantsDialog(Activity activity, SessionInfo sessionInfo, LinkListener agoraListener) {
        super(activity, R.style.WheelDialog);
        this.activity=activity;
        session=sessionInfo;
        this.agoraListener=agoraListener;
        // setupList must run first, because it sets the content view and creates the adapter that
        // the response callback in loadApplicants writes to.
        setupList();
        setupWindow();
        loadApplicants();
    }

    private void loadApplicants(){
        // The list is requested only here, once per dialog instance; with swipe refresh disabled
        // in setupList, nothing reloads it.
        ApiClient.getInstance().getMultiLiveApi().getMultiLiveList(TAG,session.getSessionid(),session.getAnchorid(),new ApiResponseListener<MCUserListResult>() {
            @Override
            public void handleResult(MCUserListResult result, VolleyError error) {
                // A null result or an empty list leaves the adapter untouched, and the error
                // argument is not inspected.
                if(EmptyUtils.isNull(result)||EmptyUtils.isEmpty(result.list)){
                    return;
                }
                adapter.setApplicants(result.list);
            }
        });
    }
    private void setupList(){
        setContentView(R.layout.el_anchor_lianmai_applicants_list);
        PullToRefreshView contactsView = (PullToRefreshView) this.findViewById(R.id.admin_live_list_listview);
        contactsView.setLayoutManager(new LinearLayoutManager(getContext()));
        contactsView.setSwipeEnable(false);
        contactsView.getRecyclerView().addItemDecoration(new DividerDecoration.DividerBuilder(getContext()).setColor(activity.getResources().getColor(R.color.el_divider_all_color)).setHeightRes(R.dimen.divider_all_height).build());

        adapter=new ApplicantListAdapter(activity,agoraListener);
        contactsView.setAdapter(adapter);
        contactsView.setEmptyView(R.layout.el_anchor_lianmai_applicants_empty);
    }

    private void setupWindow(){
        // Full screen width and bottom gravity reach the window through onWindowAttributesChanged.
        WindowManager.LayoutParams windowIndex = this.getWindow().getAttributes();
        windowIndex.x = 0;
        windowIndex.width = ScreenUtils.getScreenWidth();
        windowIndex.gravity = Gravity.BOTTOM;
        this.onWindowAttributesChanged(windowIndex);

        setCanceledOnTouchOutside(true);
        // Cancelling ends in dismiss(), and a touch outside counts as cancelling because of
        // setCanceledOnTouchOutside.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismiss();
            }
        });

    }
}
