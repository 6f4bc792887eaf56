package com.obtara.easylive.global;

import com.tortavio.volley.error.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver2;
import com.obtara.easylive.api.NoticeApi;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.dao.NoticeMessage;
import com.obtara.easylive.model.NoticeBigType;
import com.obtara.easylive.model.UserEvent;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.utils.AppContextHolder;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.FileHelper;
import com.obtara.easylive.utils.LocalBroadcastUtils;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.StorageUtils;
import com.obtara.easylive.utils.ToastUtil;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the badge counts and notice categories in static fields, so every caller of getInstance
 * sees the same UserEvent.
 */
public class BadgeManager {

    private static BadgeManager instance;
    private static UserEvent userEvent = new UserEvent();
    private static long lastRequestTime = 0;

    /**
     * Synchronized so the cached notice list is read from disk only once, on the first call.
     */
    public static synchronized BadgeManager getInstance() {
        if (instance == null) {
            instance = new BadgeManager();
            loadCachedNotices();
        }
        return instance;
    }

    /**
     * A missing file, empty text or unparsable JSON all fall back to the three default notice
     * types. Only the parse failure is reported to stats.
     */
    private static void loadCachedNotices() {
        File file = StorageUtils.getUserEventFile();
        if (file.exists()) {
            String text = StorageUtils.readText(file);
            if (CommonUtil.isEmpty(text)) {
                fillDefaultNotices();
            } else {
                try {
                    List<NoticeBigType> noticeList = new Gson().fromJson(text,
                            new TypeToken<ArrayList<NoticeBigType>>() {
                            }.getType());
                    userEvent.setNoticemap(noticeList);
                } catch (JsonSyntaxException e) {
                    StatsUtils.onEventWithLabel(AppContextHolder.getContext(), "main_message_error", "user_event_init");
                    fillDefaultNotices();
                    e.printStackTrace();
                }
            }
        } else {
            fillDefaultNotices();
        }
    }

    /**
     * Removes the old file first, then writes the whole list as JSON, in the
     * ArrayList<NoticeBigType> form that loadCachedNotices reads back.
     */
    private void saveNoticeList(List<NoticeBigType> noticeTypeList) {
        File file = StorageUtils.getUserEventFile();
        if (file.exists()) {
            file.delete();
        }
        String json = new Gson().toJson(noticeTypeList);
        FileHelper.writeStringToFile(json, file.getAbsolutePath());
    }

    /**
     * Replaces the current notice list with types 2, 3 and 4.
     */
    public static void fillDefaultNotices() {
        List<NoticeBigType> noticeList = new ArrayList<NoticeBigType>();
        noticeList.add(new NoticeBigType(2, "官方公告", "http://images.example/photo/banner/icon_chat_notice.png"));
        noticeList.add(new NoticeBigType(3, "官方活动", "http://images.example/photo/banner/icon_chat_activity.png"));
        noticeList.add(new NoticeBigType(4, "火星情报", "http://images.example/photo/banner/icon_chat_info.png"));
        userEvent.setNoticemap(noticeList);
    }

    public void refreshBadges(boolean flag) {
        // Allows at most one request per 15 s (15 * 1000 = 15000 ms). The time is checked before
        // flag and stored only when a request goes out, so a false flag does not use up the
        // window. A request that fails still blocks retries for 15 s.
        if (System.currentTimeMillis() - lastRequestTime < 15 * 1000) {
            return;
        }
        if (!flag) {
            return;
        }
        lastRequestTime = System.currentTimeMillis();
        ApiClient.getInstance().getUserApi().getUserRemindNums("BadgeInner", new ApiResponseListener<UserEvent>() {
            @Override
            public void handleResult(UserEvent result, VolleyError error) {
                // A failed request leaves every count and the notice list unchanged.
                if (result == null) {
                    return;
                }
                UserEvent event = result;
                // An empty list from the server is reported but not stored, so the cached list
                // stays. The counts below are still overwritten.
                if (EmptyUtils.isEmpty(event.getNoticemap())) {
                    ToastUtil.showShortToast("remind服务器异常");
                    Logger.e("BadgeInner", "remind服务器异常");
                    StatsUtils.onEventWithLabel(AppContextHolder.getContext(), "main_message_error", "get_remind_num");
                }
                // Written to disk only when the list differs from the current one, compared with
                // List.equals.
                if (EmptyUtils.isNotEmpty(event.getNoticemap()) && !event.getNoticemap().equals(userEvent.getNoticemap())) {
                    userEvent.setNoticemap(event.getNoticemap());
                    saveNoticeList(event.getNoticemap());
                }
                userEvent.setBaggiftnum(event.getBaggiftnum());
                userEvent.setNoticenum(event.getNoticenum());
                userEvent.setCommentnum(event.getCommentnum());
                userEvent.setLikenum(event.getLikenum());
                // Unread notices are fetched only when the server reports some.
                if (event.getNoticenum() > 0) {
                    fetchNoticeMessages();
                }
            }
        });
    }

    public UserEvent getUserEvent() {
        return userEvent;
    }

    /**
     * Counts unread messages stored locally, not the server's noticenum.
     */
    public long getNoticeCount(int type) {
        return NoticeMessageManager.getInstance().countUnreadByType(type);
    }

    private void fetchNoticeMessages() {
        // Runs on the IO scheduler. An empty or null result inserts nothing and sends no
        // broadcast.
        NoticeApi.getService().getUserNotices()
                .subscribeOn(Schedulers.io())
                .subscribe(new ApiObserver2<List<NoticeMessage>>() {
                    @Override
                    public void onSuccess(List<NoticeMessage> messages) {
                        if (EmptyUtils.isNotEmpty(messages)) {
                            NoticeMessageManager.getInstance().insertMessages(messages);
                            // The broadcast is sent only after the insert call.
                            LocalBroadcastUtils.sendUserRemindsBroadcast();
                        }
                    }
                });
    }
}
