/*
 * Lists notice messages under a header row that holds a search entry and like, gift and comment
 * shortcuts. Header and data positions come from BaseRecyclerAdapter. The caller sets likeCount
 * and commentCount, and the header draws them as badges when it is bound. Tapping like or comment
 * waits for the global config, opens a Weex page through SchemeRouter, then zeroes that count both
 * here and in BadgeManager. A row tap opens the notice page for that message's type. A long press
 * or an avatar tap is passed to the listener.
 */
package com.obtara.easylive.pages.main.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavio.volley.toolbox.multipart.UrlEncodingHelper;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.dao.NoticeMessage;
import com.obtara.easylive.dao.WXELNoticeModule;
import com.obtara.easylive.global.BadgeManager;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.live.search.activity.SearchActivity;
import com.obtara.easylive.model.ChatNoticeMessage;
import com.obtara.easylive.model.NoticeBigType;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.net.okhttp.GsonUtils;
import com.obtara.easylive.ui.refresh.BaseRecyclerAdapter;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.DateUtils;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class MessageAdapter extends BaseRecyclerAdapter {

    /**
     * This does not notify the adapter, so the badge only changes the next time the header is
     * bound.
     */
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    private int likeCount;
    private int commentCount;
    private List<ChatNoticeMessage> messages;
    private OnMessageClickListener listener;

    public MessageAdapter(Activity context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // View type 0 builds the search header and type 2 a message row. Any other type falls back
        // to the base class.
        switch (viewType) {
            case 0:
                View header = LayoutInflater.from(context).inflate(R.layout.el_main_message_header, null);
                return new SearchHeaderViewHolder(header);
            case 2:
                View view = LayoutInflater.from(context).inflate(R.layout.el_main_message_adapter, parent, false);
                return new MessageViewHolder(view);

        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position)) {
            SearchHeaderViewHolder searchHeaderViewHolder = (SearchHeaderViewHolder) holder;
            searchHeaderViewHolder.searchText.setText(R.string.el_message_search);
            searchHeaderViewHolder.updateBadges();
            return;
        }

        // When the list is empty, a non-header holder is left as it is.
        if (EmptyUtils.isNotEmpty(messages)) {
            // getDataPosition turns the adapter position into an index into messages, skipping the
            // header.
            ChatNoticeMessage message = messages.get(getDataPosition(position));
            MessageViewHolder vh = (MessageViewHolder) holder;
            vh.bind(message);

            return;
        }
    }

    @Override
    public int getDataItemCount() {
        return EmptyUtils.isEmpty(messages) ? 0 : messages.size();
    }

    public void setMessages(List<ChatNoticeMessage> messages) {
        // A null list is ignored and the previous one is kept, while an empty list does replace
        // it.
        if(messages == null) {
            return;
        }
        this.messages = messages;
        notifyDataSetChanged();
    }

    public void setOnMessageClickListener(OnMessageClickListener listener) {
        this.listener = listener;
    }

    public interface OnMessageClickListener {
        void onMessageLongClick(ChatNoticeMessage message);

        void onMessageHeadClick(ChatNoticeMessage message);
    }

    class SearchHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView searchText, likeText, giftText, commentText;
        TextView likeBadge, giftBadge, commentBadge;

        private SearchHeaderViewHolder(View view) {
            super(view);
            searchText = view.findViewById(R.id.search_text);
            likeText = view.findViewById(R.id.el_message_like_tv);
            giftText = view.findViewById(R.id.el_message_gift_tv);
            commentText = view.findViewById(R.id.el_message_comment_tv);

            likeBadge = view.findViewById(R.id.el_message_like_badge_tv);
            giftBadge = view.findViewById(R.id.el_message_gift_badge_tv);
            commentBadge = view.findViewById(R.id.el_message_comment_badge_tv);

            // Only the search and the three text shortcuts respond to taps; the badge views do
            // not.
            searchText.setOnClickListener(this);
            likeText.setOnClickListener(this);
            giftText.setOnClickListener(this);
            commentText.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.search_text) {
                //搜索
                SearchActivity.startUserSearch(context);


            } else if (id == R.id.el_message_like_tv) {
                //点赞
                GlobalConfigManager.getInstance().onConfigReady(() -> {
                    // Builds {"pageType":"like"}, turns it into JSON, URL-encodes it as UTF-8 and
                    // appends it after '&' as the params of the elLikeList URL.
                    Map<String, Object> extraParams = new HashMap<>();
                    extraParams.put("pageType", "like");

                    String encodeParams = UrlEncodingHelper.encode(GsonUtils.toJson(extraParams), "utf-8");
                    String weexUrl = GlobalConfigManager.getInstance().getServerConfig().getWeexResource().elLikeList;
                    weexUrl = weexUrl + "&params=" + encodeParams;
                    SchemeRouter.handleUri(context, weexUrl);

                    // Both counters are reset after navigation, but the badge view keeps its old
                    // text until the header is bound again.
                    likeCount = 0;
                    BadgeManager.getInstance().getUserEvent().setLikenum(0);
                    return null;
                });
            } else if (id == R.id.el_message_gift_tv) {
                //礼物
                ToastUtil.showShortToast(com.tortavio.live.R.string.el_message_gift_error);
            } else if (id == R.id.el_message_comment_tv) {
                //评论
                GlobalConfigManager.getInstance().onConfigReady(() -> {
                    Map<String, Object> extraParams = new HashMap<>();
                    extraParams.put("pageType", "comment");

                    String encodeParams = UrlEncodingHelper.encode(GsonUtils.toJson(extraParams), "utf-8");
                    // Comments open the same elLikeList URL as likes and differ only in pageType
                    // being "comment".
                    String weexUrl = GlobalConfigManager.getInstance().getServerConfig().getWeexResource().elLikeList;
                    weexUrl = weexUrl + "&params=" + encodeParams;
                    SchemeRouter.handleUri(context, weexUrl);

                    commentCount = 0;
                    BadgeManager.getInstance().getUserEvent().setCommentnum(0);
                    return null;
                });
            }
        }

        /**
         * A count of zero or less hides the badge and clears its text. The gift badge is never
         * updated here.
         */
        private void updateBadges() {
            if (likeCount > 0) {
                likeBadge.setVisibility(View.VISIBLE);
                likeBadge.setText(String.valueOf(likeCount));
            } else {
                likeBadge.setVisibility(View.GONE);
                likeBadge.setText("");
            }
            if (commentCount > 0) {
                commentBadge.setVisibility(View.VISIBLE);
                commentBadge.setText(String.valueOf(commentCount));
            } else {
                commentBadge.setVisibility(View.GONE);
                commentBadge.setText("");
            }
        }
    }

    class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        /**
         * Set by bind and read by every click handler, so after recycling, clicks act on whatever
         * message was bound last.
         */
        ChatNoticeMessage message;
        ImageView headImage;
        TextView titleView;
        TextView contentView;
        TextView timeView;
        TextView badgeView;

        private MessageViewHolder(View view) {
            super(view);
            headImage = view.findViewById(R.id.message_adapter_head_iv);
            titleView = view.findViewById(R.id.message_adapter_title_tv);
            contentView = view.findViewById(R.id.message_adapter_content_tv);
            timeView = view.findViewById(R.id.message_adapter_time_tv);
            badgeView = view.findViewById(R.id.message_adapter_badge_tv);

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

            headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMessageHeadClick(message);
                    }
                }
            });
        }

        private void bind(ChatNoticeMessage message) {
            this.message = message;

            // The unread count is a string, and an empty one hides the badge.
            if (CommonUtil.isEmpty(message.getUnReadNum())) {
                badgeView.setVisibility(View.GONE);
            } else {
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setText(message.getUnReadNum());
            }
            NoticeBigType noticeBigType = message.getNoticeBigType();
            // The title and icon are set only when the message has a big type.
            if (noticeBigType != null) {
                titleView.setText(noticeBigType.getTitle());
                ImageManager.loadUrlWithPlaceholder(context, headImage, noticeBigType.getIcon(), R.drawable.el_default_header_small, ImageManager.ImageType.TINY);
            }

            NoticeMessage noticeMessage = message.getNoticeMessage();
            if (noticeMessage != null) {
                timeView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.VISIBLE);
                // addtime is in seconds and is multiplied by 1000 to get milliseconds; 60 becomes
                // 60000.
                timeView.setText(DateUtils.formatTimeSmart(noticeMessage.getAddtime() * 1000L));
                // Types above 10 always show the content. Other types, including exactly 10, show
                // the title when it is non-empty and the content otherwise.
                if(noticeBigType != null && noticeBigType.getBigtype() > 10) {
                    contentView.setText(noticeMessage.getContent());
                } else {
                    contentView.setText(CommonUtil.isNotEmpty(noticeMessage.getTitle()) ? noticeMessage.getTitle() : noticeMessage.getContent());
                }
            } else {
                timeView.setVisibility(View.GONE);
                contentView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Navigation is deferred until the global config is ready, because the elNotice URL is
            // read from the server config.
            GlobalConfigManager.getInstance().onConfigReady(new Callable() {
                @Override
                public Object call() throws Exception {
                    NoticeBigType noticeBigType = message.getNoticeBigType();
                    if (noticeBigType == null) {
                        return null;
                    }
                    Map<String, Object> extraParams = new HashMap<>();
                    // Only types below 10 send a title. Type 3 gives {"title":…,"bigtypeid":"3"},
                    // while type 12 gives only {"bigtypeid":"12"}.
                    if(noticeBigType.getBigtype() < 10) {
                        extraParams.put("title", noticeBigType.getTitle());
                    }
                    extraParams.put("bigtypeid", String.valueOf(noticeBigType.getBigtype()));
                    // The stats event name carries the type, for example message_bigtype_12.
                    StatsUtils.onEvent(context, "message_bigtype_"+noticeBigType.getBigtype());
                    try {
                        String encodeParams = UrlEncodingHelper.encode(GsonUtils.toJson(extraParams), "utf-8");
                        // The static title is set before routing, so WXELNoticeModule can read it
                        // once the page opens.
                        WXELNoticeModule.title = noticeBigType.getTitle();
                        SchemeRouter.handleUri(context, GlobalConfigManager.getInstance().getServerConfig().getWeexResource().elNotice + "&params=" + encodeParams);
                    } catch (Exception e) { e.printStackTrace(); }
                    return null;
                }
            });
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onMessageLongClick(message);
            }
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    }
}
