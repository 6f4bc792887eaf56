/*
 * Shows a full-width, bottom-anchored dialog listing admins. The constructor inflates the layout
 * and sets up a non-swipeable list with dividers, an adapter and an empty-state layout. loadAdmins
 * starts the request, then shows the dialog and sizes its window. The response fills the adapter
 * later, and only on success.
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
import com.obtara.easylive.live.adapter.AdminListAdapter;
import com.obtara.easylive.model.SimpleUserInfo;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.ui.refresh.DividerDecoration;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.utils.SizeUtils;

import java.util.List;

public class AdminListDialog extends Dialog {
    private Activity activity;
    private AdminListAdapter adapter;

    public AdminListDialog(Activity activity) {
        super(activity, R.style.WheelDialog);
        this.activity = activity;
        initView();
    }

    /**
     * The request does not carry roomId; it is only handed to the adapter along with the result.
     * On a VolleyError the adapter is left untouched, so the list keeps its earlier rows or the
     * empty view.
     */
    public void loadAdmins(final int roomId){
        ApiClient.getInstance().getUserApi().getAdminList(activity, new ApiResponseListener<List<SimpleUserInfo>>() {
            @Override
            public void handleResult(List<SimpleUserInfo> response, VolleyError volleyError) {
                if (volleyError == null){
                    adapter.setData(response, roomId);
                }
            }
        });
        show();
        // Window attributes are applied after show() on every call, so each call re-registers the
        // same cancel listener.
        initWindow();
    }

    private void initView(){
        setContentView(R.layout.el_admin_action_layout);
        PullToRefreshView refreshView = (PullToRefreshView) findViewById(R.id.admin_list_listview);
        refreshView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Pull-to-refresh is off, so the list changes only when loadAdmins runs again.
        refreshView.setSwipeEnable(false);
        refreshView.getRecyclerView().addItemDecoration(new DividerDecoration.DividerBuilder(getContext())
                .color(activity.getResources().getColor(R.color.el_divider_all_color))
                .sizeResId(R.dimen.divider_all_height)
                .margin(SizeUtils.dip2px(10), SizeUtils.dip2px(10))
                .build());
        adapter = new AdminListAdapter(activity);
        refreshView.setAdapter(adapter);
        refreshView.setEmptyView(R.layout.el_empty_admin_list);
    }

    private void initWindow() {
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.x = 0;
        lp.width = ScreenUtils.getScreenWidth();
        lp.gravity = Gravity.BOTTOM;
        onWindowAttributesChanged(lp);
        // A touch outside cancels the dialog, and the cancel listener then dismisses it.
        setCanceledOnTouchOutside(true);
        setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface paramDialogInterface) {
                dismiss();
            }
        });
    }



}
