/*
 * Network diagnosis screen. Tapping the button clears the result list and runs NetDiagnosis
 * against the host typed in the edit field, with this activity as the log listener. Each onLog
 * call appends the line to results and sends message 1 to UpdateHandler, which rebinds the adapter
 * to that list and refreshes it. The handler holds the activity only through a WeakReference, and
 * onDestroy empties its queue.
 */
package com.obtara.easylive.pages.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obtara.easylive.appunion.R;
import com.obtara.easylive.base.ObtaRaBaseActivity;
import com.obtara.easylive.netdiag.NetDiagAdapter;
import com.obtara.easylive.netdiag.NetDiagnosis;
import com.obtara.easylive.netdiag.OnLogListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 设置-诊断网络
 */
public class PersonalTestNetworkActivity extends ObtaRaBaseActivity implements View.OnClickListener, OnLogListener {

    private EditText ipEdit;
    /**
     * Shared by onLog and the handler; the adapter is handed this same list instance.
     */
    private List<String> results = new ArrayList<>();

    private RecyclerView resultList;
    private NetDiagAdapter adapter;
    /**
     * Created during field initialization, which runs on the thread that builds the activity, so
     * the handler is bound to that thread's looper.
     */
    private UpdateHandler handler = new UpdateHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.el_personal_test_network_activity, true);

        getTitleBar().setSimpleMode(getString(com.tortavio.live.R.string.personal_set_testnetwork));

        ((Button) findViewById(R.id.test_network_btn)).setOnClickListener(this);
        ipEdit = (EditText) findViewById(R.id.ip_edit);
        ipEdit.setText("203.0.113.10");

        resultList = (RecyclerView) findViewById(R.id.per_result_list);
        resultList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        if (adapter == null) {
            adapter = new NetDiagAdapter(this);
        }
        resultList.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.test_network_btn:
                // Clears first so one run's lines do not mix with the previous run's, and pushes
                // the empty list to the adapter at once.
                results.clear();
                adapter.setItems(results);
                adapter.notifyDataSetChanged();
                // The final callback ignores its result, so output reaches the screen only through
                // onLog.
                NetDiagnosis.diagnose(ipEdit.getText().toString(), 100, this, result -> {});
                break;
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, PersonalTestNetworkActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending update messages so none of them run against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onLog(String log) {
        results.add(log);
        // Posts to the handler instead of touching the adapter here, so the view update happens on
        // the handler's looper.
        handler.sendEmptyMessage(1);
    }

    private static class UpdateHandler extends Handler {
        WeakReference<PersonalTestNetworkActivity> activityRef;

        private UpdateHandler(PersonalTestNetworkActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef == null) {
                return;
            }
            final PersonalTestNetworkActivity activity = activityRef.get();
            // A collected activity means there is nothing left to update.
            if (activity == null) {
                return;
            }
            if (msg.what == 1) {
                activity.adapter.setItems(activity.results);
                activity.adapter.notifyDataSetChanged();
                // Scrolls to the last item only when the count is a multiple of 5: for example,
                // after the 5th and 10th lines but not after the 6th.
                if(activity.results.size() % 5 ==0){
                    activity.resultList.smoothScrollToPosition(activity.adapter.getItemCount() -1);
                }
            }
        }
    }
}
