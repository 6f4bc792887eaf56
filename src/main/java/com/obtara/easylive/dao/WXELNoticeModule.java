package com.obtara.easylive.dao;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.obtara.easylive.global.NoticeMessageManager;
import com.obtara.easylive.net.okhttp.GsonUtils;
import com.obtara.easylive.utils.LocalBroadcastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Weex module "elnotice": gives the notice / private-chat page (opened with params {"bigtypeid":..})
 * its title and the stored messages of its group.
 */
public class WXELNoticeModule extends WXModule {

    /** Title of the page opened next; set by the caller just before it routes to the page. */
    public static String title;

    @JSMethod
    public void getTitle(JSCallback callback) {
        callback.invoke(title == null ? "" : title);
    }

    /**
     * Marks every message of the group read and returns its newest count messages; the unread
     * counts change, so the reminders are refreshed.
     */
    @JSMethod
    public void loadAndMarkRead(int bigtypeid, int count, JSCallback callback) {
        List<NoticeMessage> messages = NoticeMessageManager.getInstance().loadAndMarkRead(bigtypeid, count);
        LocalBroadcastUtils.sendUserRemindsBroadcast();
        callback.invoke(JSON.parse(GsonUtils.toJson(new ArrayList<>(messages))));
    }

    /** The count messages of the group added before beforeTs (seconds), newest first. */
    @JSMethod
    public void loadMessagesBefore(int bigtypeid, long beforeTs, int count, JSCallback callback) {
        List<NoticeMessage> messages = NoticeMessageManager.getInstance().loadMessagesBefore(bigtypeid, beforeTs, count);
        callback.invoke(JSON.parse(GsonUtils.toJson(messages == null ? new ArrayList<NoticeMessage>() : messages)));
    }
}
