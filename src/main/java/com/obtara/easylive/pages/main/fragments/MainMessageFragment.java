/*
 * Builds the message tab's list from two sources: one row per notice category in the badge
 * manager's user event, and one row per private-chat contact from the stored notice messages.
 * Every rebuild goes through isParentNotLoaded, which a local user-reminds broadcast triggers;
 * lazyLoad and clearing a row both send that broadcast. Contact rows are first drawn with the
 * nicknames and avatars already cached in userInfoMap. Ids not yet resolved are then fetched from
 * the server and the list is redrawn. The receiver is registered when the view is created and
 * unregistered in onDestroyView, and the launcher badge is recomputed on every rebuild.
 */
package com.obtara.easylive.pages.main.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortavio.blankj.utilcode.util.AppUtils;
import com.google.gson.Gson;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.base.LazyLoadBaseFragment;
import com.obtara.easylive.dao.NoticeMessage;
import com.obtara.easylive.global.BadgeManager;
import com.obtara.easylive.global.NoticeMessageManager;
import com.obtara.easylive.model.ChatNoticeMessage;
import com.obtara.easylive.model.NoticeBigType;
import com.obtara.easylive.model.UserEvent;
import com.obtara.easylive.model.UserSimpleInfo;
import com.obtara.easylive.pages.main.adapter.MessageAdapter;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.ui.refresh.RefreshMode;
import com.obtara.easylive.utils.DeviceUtils;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.LocalBroadcastUtils;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * description:主页面的消息fragment
 */
public class MainMessageFragment extends LazyLoadBaseFragment {
    /**
     * Created in initViews before the receiver is registered, so every rebuild triggered by a
     * broadcast finds it set.
     */
    private MessageAdapter messageAdapter;
    /**
     * Contact ids whose user info has been received. The list lives as long as this fragment
     * instance, so each id is requested until its info arrives.
     */
    private List<String> requestedUserIds = new ArrayList<>();
    /**
     * Ids seen in the current rebuild that are not yet in requestedUserIds; cleared at the start
     * of each contact pass and sent as one JSON array to fetchUserInfo.
     */
    private List<String> newUserIds = new ArrayList<>();
    /**
     * User info keyed by user id as a string; applyUserInfo looks rows up with String.valueOf of
     * the contact id, so a contact id must equal the user id. Entries last for the fragment's
     * lifetime and are overwritten by later responses.
     */
    private Map<String, UserSimpleInfo> userInfoMap = new HashMap<>();
    /**
     * Every user-reminds broadcast rebuilds the whole list. Clearing a row and lazyLoad
     * both send this broadcast, so they refresh through here.
     */
    private BroadcastReceiver reminderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without an action are ignored before the action string is compared.
            if (intent == null || intent.getAction() == null) {
                return;
            }
            if ("com.obtara.easylive.broadcastuser_reminds".equals(intent.getAction())) {
                isParentNotLoaded();
            }
        }
    };

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.el_fragment_message, container, false);
        initViews(layout);
        // Registration follows initViews so the adapter exists before the first broadcast can
        // reach the receiver; onDestroyView undoes it, keeping one registration per created view.
        registerReminderReceiver();
        return layout;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    private void initViews(View rootView) {
        DeviceUtils.fitStatusBar(getContext(), rootView.findViewById(R.id.fragmen_message_layout));
        PullToRefreshView refreshView = (PullToRefreshView) rootView.findViewById(R.id.message_lv);
        // Pull-to-refresh and load-more are both off; the list changes only through
        // broadcast-driven rebuilds.
        refreshView.setSwipeEnable(false);
        refreshView.setRefreshMode(RefreshMode.NONE);
        refreshView.setLayoutManager(new LinearLayoutManager(getContext()));
        messageAdapter = new MessageAdapter(getActivity());
        messageAdapter.setOnMessageClickListener(new MessageAdapter.OnMessageClickListener() {
            @Override
            public void onMessageLongClick(final ChatNoticeMessage message) {
                showClearDialog(message);
            }

            @Override
            public void onMessageHeadClick(ChatNoticeMessage message) {
                // Only categories with bigtype above 10 open a page on avatar click: bigtype 12
                // opens the weex page for 12, while bigtype 3 does nothing.
                if (message.getNoticeBigType() != null && message.getNoticeBigType().getBigtype() > 10) {
                    SchemeRouter.openMyLiveWeex(getActivity(), message.getNoticeBigType().getBigtype());
                }
            }
        });
        messageAdapter.setHeaderEnabled(true);
        refreshView.setAdapter(messageAdapter);

        // Debug builds only: long-pressing the title injects sample messages into the store.
        if (AppUtils.isAppDebug()) {
            rootView.findViewById(R.id.fragmen_message_title).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    NoticeMessageManager.getInstance().injectSampleMessages();
                    ToastUtil.showShortToast("测试数据");
                    return true;
                }
            });
        }
    }

    private void showClearDialog(final ChatNoticeMessage data) {
        // Rows without a category cannot be deleted by type, so no dialog is shown for them.
        if (EmptyUtils.isNull(data) || EmptyUtils.isNull(data.getNoticeBigType())) {
            return;
        }

        DialogUtils.showConfirmDialog(getContext(), getString(com.tortavio.live.R.string.el_clear_message), "", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Deletes every stored message of that bigtype (a category or a contact id), then
                // broadcasts so the receiver rebuilds the list without the row.
                NoticeMessageManager.getInstance().deleteByType(data.getNoticeBigType().getBigtype());
                LocalBroadcastUtils.sendUserRemindsBroadcast();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
    }

    public static MainMessageFragment newInstance() {
        return new MainMessageFragment();
    }

    /**
     * Rebuilds the whole list from scratch on each call. It reads messageAdapter, so it must not
     * run before initViews.
     */
    public void isParentNotLoaded() {
        List<ChatNoticeMessage> data = new ArrayList<>();
        BadgeManager badgeManger = BadgeManager.getInstance();
        UserEvent notice = badgeManger.getUserEvent();
        messageAdapter.setCommentCount(notice.getCommentnum());
        messageAdapter.setLikeCount(notice.getLikenum());
        // The launcher badge total is unread stored messages plus comment and like counts: 4
        // unread, 2 comments and 1 like give 7.
        com.obtara.easylive.launcherbadge.BadgeManager.getInstance(getContext())
                .updateBadge((int) NoticeMessageManager.getInstance().countUnread() + (notice.getCommentnum() + notice.getLikenum()), getContext());
        // An empty notice map is logged as an error event, and default notices are filled in
        // before the category loop reads the map.
        if (EmptyUtils.isEmpty(notice.getNoticemap())) {
            BadgeManager.fillDefaultNotices();
            StatsUtils.onEventWithLabel(getContext(), "main_message_error", "message_update");
            if (AppUtils.isAppDebug()) {
                ToastUtil.showShortToast("消息UserEvent出错，让开发看日志");
            }
        }
        for (NoticeBigType item : notice.getNoticemap()) {
            ChatNoticeMessage countItem = new ChatNoticeMessage();
            int bigType = item.getBigtype();
            countItem.setUnReadNum(badgeManger.getNoticeCount(bigType));
            // Only the newest message of each category is fetched, to serve as the row's preview.
            List<NoticeMessage> messageList = NoticeMessageManager.getInstance().queryMessagesByTypeLimit(bigType, 1);
            if (EmptyUtils.isNotEmpty(messageList)) {
                countItem.setNoticeMessage(messageList.get(0));
            }
            countItem.setNoticeBigType(item);
            data.add(countItem);
        }
        newUserIds.clear();
        List<ChatNoticeMessage> privateMessages = new ArrayList<>();
        List<NoticeMessage> list = NoticeMessageManager.getInstance().queryGroupedMessages();

        List<NoticeMessage> contactList = NoticeMessageManager.getInstance().queryGroupedMessagesAll();
        // Keyed by contact id, so each contact yields one row. Ids present only in list are
        // dropped: if the full query returns contacts 5 and 7 and list returns 7 and 9, the rows
        // are 5 (from the full query) and 7 (from list).
        Map<Integer, NoticeMessage> contactMap = new HashMap<>();
        for (NoticeMessage item : contactList) {
            contactMap.put(item.getBigtypeid(), item);
        }
        // 同一联系人在两份结果中都有时，以list中的消息为准
        for (int i = 0; i < list.size(); i++) {
            NoticeMessage privateMessage = list.get(i);
            if (contactMap.get(privateMessage.getBigtypeid()) != null) {
                contactMap.put(privateMessage.getBigtypeid(), privateMessage);
            }
        }
        List<NoticeMessage> proList = new ArrayList<>(contactMap.values());
        if (proList != null && proList.size() > 0) {
            for (NoticeMessage privateMessage : proList) {
                ChatNoticeMessage m = new ChatNoticeMessage();
                int contactId = privateMessage.getBigtypeid();
                m.setUnReadNum(badgeManger.getNoticeCount(contactId));
                if (EmptyUtils.isNotNull(privateMessage)) {
                    m.setNoticeMessage(privateMessage);
                }

                // Contact rows use the contact id as their bigtype with a fixed title;
                // applyUserInfo later replaces the title and icon.
                m.setNoticeBigType(new NoticeBigType(contactId, "私聊", ""));
                privateMessages.add(m);

                // An id is queued again on each rebuild until a response has included it.
                if (!requestedUserIds.contains(String.valueOf(privateMessage.getBigtypeid()))) {
                    newUserIds.add(String.valueOf(privateMessage.getBigtypeid()));
                }
            }
            // Cached info is applied and the list is shown at once. New ids are then requested and
            // the list is redrawn when their info arrives.
            showMessages(privateMessages, data);
            if (newUserIds.size() > 0) {
                // The ids go out as a JSON array such as ["5","7"]; the same row lists are passed
                // along so the response can redraw them.
                fetchUserInfo(new Gson().toJson(newUserIds), privateMessages, data);
            }
        } else {
            // With no contact rows, category rows are sorted and shown directly, and no user info
            // is looked up.
            Collections.sort(data);
            messageAdapter.setMessages(data);
        }
    }

    @Override
    public void lazyUnload() {
        super.lazyUnload();
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // Sending the broadcast instead of calling isParentNotLoaded directly routes this rebuild
        // through the same receiver as row deletions.
        LocalBroadcastUtils.sendUserRemindsBroadcast();
        BadgeManager.getInstance().refreshBadges(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterReminderReceiver();
    }

    private void registerReminderReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obtara.easylive.broadcastuser_reminds");
        LocalBroadcastUtils.registerReceiver(reminderReceiver, intentFilter);
    }

    private void unregisterReminderReceiver() {
        LocalBroadcastUtils.unregisterReceiver(reminderReceiver);
    }

    private void fetchUserInfo(String userIds, final List<ChatNoticeMessage> privateMessages
            , final List<ChatNoticeMessage> data) {
        // The request is composed with RxTransformers.bindToLifecycle(this); only onSuccess is
        // overridden here.
        ApiClient.getInstance().getLiveApiService().getUserFieldsByIdList(userIds)
                .compose(RxTransformers.bindToLifecycle(this))
                .subscribe(new ApiObserver<ArrayList<UserSimpleInfo>>() {

                    @Override
                    public void onSuccess(ArrayList<UserSimpleInfo> list) {
                        // On a null or empty response the list stays as drawn. The ids are not
                        // in requestedUserIds, so they are asked for again on the next rebuild.
                        if (EmptyUtils.isNotEmpty(list)) {
                            for (int i = 0; i < list.size(); i++) {
                                // Response entries are cached by user id; applyUserInfo then
                                // matches them to rows by id.
                                userInfoMap.put(list.get(i).getUserid(), list.get(i));
                                requestedUserIds.add(String.valueOf(list.get(i).getUserid()));
                            }
                            // Redraws the row lists captured by the rebuild that made this
                            // request, now with the new info applied.
                            showMessages(privateMessages, data);
                        }
                    }
                });
    }

    /**
     * Contact and category rows are merged into a new list and ordered by ChatNoticeMessage's own
     * comparison, so the order does not depend on which source a row came from.
     */
    private void showMessages(List<ChatNoticeMessage> privateMessages, List<ChatNoticeMessage> data) {
        applyUserInfo(privateMessages);
        List<ChatNoticeMessage> sorted = new ArrayList<>();
        sorted.addAll(privateMessages);
        sorted.addAll(data);
        Collections.sort(sorted);
        messageAdapter.setMessages(sorted);
    }

    /**
     * Changes each row's NoticeBigType in place and writes sender id, avatar and nickname back to
     * the message store for that contact. Rows without cached info keep their current title and
     * icon.
     */
    private void applyUserInfo(List<ChatNoticeMessage> privateMessages) {
        for (int i = 0; i < privateMessages.size(); i++) {
            UserSimpleInfo userInfo = userInfoMap.get(String.valueOf(privateMessages.get(i).getNoticeBigType().getBigtype()));
            if (userInfo != null) {
                privateMessages.get(i).getNoticeBigType().setIcon(userInfo.getHeadphoto());
                privateMessages.get(i).getNoticeBigType().setTitle(userInfo.getNickname());
                NoticeMessageManager.getInstance().fillSenderAndIcon(privateMessages.get(i).getNoticeBigType().getBigtype(),
                        String.valueOf(userInfo.getUserid()), userInfo.getHeadphoto(), userInfo.getNickname());
            }
        }
    }
}
