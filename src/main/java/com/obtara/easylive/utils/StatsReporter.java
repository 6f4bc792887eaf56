package com.obtara.easylive.utils;

import android.text.TextUtils;
import android.util.Log;

import com.tortavio.blankj.utilcode.util.AppUtils;
import com.google.gson.Gson;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver;
import com.obtara.easylive.live.publisher.owt.stat.AudioStatResult;
import com.obtara.easylive.live.publisher.owt.stat.AudioStats;
import com.obtara.easylive.model.SessionInfo;

import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class StatsReporter {

    /**
     * 上报服务端
     */
    public static void uploadStats(SessionInfo sessionInfo, String json) {
        // buildStatsJson already returns "" for a null session or empty JSON, so nothing is sent
        // then.
        String stats = buildStatsJson(sessionInfo, json);
        if (TextUtils.isEmpty(stats) || EmptyUtils.isNull(sessionInfo)) {
            return;
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), stats);
        // Runs the request on a new thread. A success toast appears only in debug builds.
        ApiClient.getInstance().getLiveApiService().uploadDataAnalyze(sessionInfo.getSessionid(), body)
                .subscribeOn(Schedulers.newThread())
                .subscribe(new ApiObserver<Object>() {
                    @Override
                    protected void onSuccess(Object o) {
                        if (AppUtils.isAppDebug()) {
                            ToastUtil.showShortToast("统计信息上传成功");
                        }
                    }
                }.setShowNetworkError(true));
    }

    private static String buildStatsJson(SessionInfo sessionInfo, String json) {
        if (TextUtils.isEmpty(json) || EmptyUtils.isNull(sessionInfo)) {
            return "";
        }
        String stats = "";
        try {
            AudioStatResult result = new Gson().fromJson(json, AudioStatResult.class);
            // Every entry's streamid is overwritten with the session's anchor id before upload.
            for (AudioStats audioStats : result.stats) {
                audioStats.streamid = sessionInfo.getAnchorid();
            }
            stats = new Gson().toJson(result);
        } catch (Exception e) {
            Log.d("LogReporter", Log.getStackTraceString(e));
        }
        return stats;
    }

}
