/*
 * Shared base for live-room chat adapters: it keeps the message list, builds the badge prefix
 * placed before a sender name, and routes taps on a message to a ChatActionListener. Subclasses
 * supply holders, binding and styleBubble; here onCreateViewHolder returns null and
 * onBindViewHolder does nothing. A bound view carries its LiveMessage as its tag, and the click
 * and long-click listeners read that tag to report the sender id or sender name. Color spans and
 * angel-level icons live in static caches shared by every instance.
 */
package com.obtara.easylive.live.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.model.LiveMessage;
import com.obtara.easylive.utils.AppContextHolder;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.LevelIconUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class BaseLiveMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static spans keyed by color resource id. Keys such as el_white_1, el_white_2,
     * el_gift_msg_color_1 and el_gift_msg_color_2 hold separate span objects with the same color.
     * Setting one span instance twice on a SpannableStringBuilder moves it rather than adding a
     * copy, so distinct instances let one message color several ranges alike.
     */
    static SparseArray<ForegroundColorSpan> colorSpans = new SparseArray<>();

    String separator = " ";
    String enterText = "来了";
    String shareText = "分享了本次直播";
    String sentText = "送了";
    String unitText = "个";
    String becomeText = "已成为";
    String openText = "开通了";
    String possessiveText = "的";

    static {
        colorSpans.put(R.color.el_white, new ForegroundColorSpan(AppContextHolder.getContext()
				.getResources().getColor(R.color.el_white)));
        colorSpans.put(R.color.el_white_1, new ForegroundColorSpan(AppContextHolder.getContext()
                .getResources().getColor(R.color.el_white)));
        colorSpans.put(R.color.el_white_2, new ForegroundColorSpan(AppContextHolder.getContext()
                .getResources().getColor(R.color.el_white)));
        colorSpans.put(R.color.el_new_gift_msg_color, new ForegroundColorSpan(AppContextHolder.getContext()
                .getResources().getColor(R.color.el_new_gift_msg_color)));
        colorSpans.put(R.color.el_gift_msg_color_1, new ForegroundColorSpan(AppContextHolder.getContext()
                .getResources().getColor(R.color.el_gift_msg_color)));
        colorSpans.put(R.color.el_gift_msg_color_2, new ForegroundColorSpan(AppContextHolder.getContext()
                .getResources().getColor(R.color.el_gift_msg_color)));
        colorSpans.put(R.color.el_gift_msg_color, new ForegroundColorSpan(AppContextHolder.getContext()
                .getResources().getColor(R.color.el_gift_msg_color)));
        colorSpans.put(R.color.el_share_msg_color, new ForegroundColorSpan(AppContextHolder.getContext()
                .getResources().getColor(R.color.el_share_msg_color)));
        colorSpans.put(R.color.el_system_msg_color, new ForegroundColorSpan(AppContextHolder.getContext()
                .getResources().getColor(R.color.el_system_msg_color)));
        colorSpans.put(R.color.el_chat_at, new ForegroundColorSpan(AppContextHolder.getContext()
                .getResources().getColor(R.color.el_chat_at)));
    }

    /**
     * Starts from el_white. A non-empty color string such as "#FF0000" is parsed; one that
     * Color.parseColor rejects is logged and the white default is kept.
     */
    int getMessageColor(LiveMessage message) {
        int color = context.getResources().getColor(R.color.el_white);
        if(CommonUtil.isNotEmpty(message.getColor())) {
            try {
                color = Color.parseColor(message.getColor());
            }catch (IllegalArgumentException e){
                e.printStackTrace();
            }
        }
        return color;
    }

    /**
     * Owned list: setMessages clears it and copies the given entries in, so later changes to the
     * caller's list do not reach the adapter.
     */
    protected final List<LiveMessage> messages = new ArrayList<>();
    LayoutInflater inflater;
    protected Context context;
    /**
     * The tag is the bound LiveMessage. A view whose tag is null or of another type is ignored,
     * which is how messages bound with a null tag (hidden nobles) stay unclickable.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == null || v.getTag() == null || !(v.getTag() instanceof LiveMessage)) {
                return;
            }
            listener.onUserClick(((LiveMessage) v.getTag()).getSenderId());
        }
    };

    /**
     * Returns true, consuming the long press, only when a LiveMessage tag was found; otherwise it
     * returns false and the view handles the press itself.
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v == null || v.getTag() == null || !(v.getTag() instanceof LiveMessage)) {
                return false;
            }
            listener.onUserLongClick(((LiveMessage) v.getTag()).getSenderName());
            return true;
        }
    };
    private ChatActionListener listener;

    BaseLiveMessageAdapter(ChatActionListener listener, Context context) {
        this.listener = listener;
        this.context = context;
        // The inflater comes from the application context held by AppContextHolder, not from the
        // context passed in.
        inflater = (LayoutInflater) AppContextHolder.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setMessages(List<LiveMessage> messages) {
        this.messages.clear();
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    public void clearMessages() {
        messages.clear();
        notifyDataSetChanged();
    }

    /**
     * Static, so an icon built once for a level is reused by all adapters; entries are never
     * removed.
     */
    private static SparseArray<CharSequence> levelTextCache = new SparseArray<>();
    private Set<String> highlightNames;

    private void appendHighlight(SpannableStringBuilder builder, String senderId) {
        // Adds the admin icon only when a highlight set was given and it contains this sender id.
        if (!EmptyUtils.isNotNull(highlightNames) || !highlightNames.contains(senderId)) {
            return;
        }
        builder.append(LevelIconUtils.getAdminIcon(context));
        builder.append(separator);
    }

    private void appendUserLevel(SpannableStringBuilder builder, int userLevel) {
        builder.append(LevelIconUtils.getUserLevelIcon(context, userLevel));
        builder.append(separator);
    }

    private void appendVipLevel(SpannableStringBuilder builder, int vip) {
        builder.append(LevelIconUtils.getNobleIcon(context, vip));
        builder.append(separator);
    }

    void appendNobleBadge(SpannableStringBuilder builder) {
        builder.append(LevelIconUtils.getSecretiveNobleIcon(context));
        builder.append(separator);
    }

    // angellevel, cached per level
    private CharSequence getLevelText(int angleLevel) {
        // A level of zero or below gives no icon. A positive level not yet cached builds its icon
        // once, with the current adapter's context, and stores it.
        if(angleLevel <= 0) {
            return "";
        }
        CharSequence characterSequence = levelTextCache.get(angleLevel);
        if (characterSequence == null) {
            characterSequence = LevelIconUtils.getGuardIcon(context, angleLevel, 0);
            levelTextCache.put(angleLevel, characterSequence);
        }
        return characterSequence;
    }

    private void appendRelationship(SpannableStringBuilder builder, int relationshiplevel, TextView contentText) {
        // Levels below 2 add nothing. The icon's height follows the text size of the TextView that
        // will show the message.
        if (relationshiplevel < 2) {
            return;
        }
        builder.append(LevelIconUtils.getRelationHeightIcon(context, relationshiplevel, (int) contentText.getTextSize()));
        builder.append(separator);
    }

    void appendPrefix(SpannableStringBuilder builder, LiveMessage message, TextView contentText) {
        // For a hidden noble, the sender name is replaced on the message object itself. Every
        // later getSenderName call on that message sees the fixed alias, and only the secretive
        // badge is shown.
        if (message.isOpenNobleInvisible()) {
            message.setSenderName("神秘人");
            appendNobleBadge(builder);
        } else {
            appendBadges(builder, message, contentText);
        }
    }

    /**
     * Badge order is VIP (when non-zero), user level, angel level (when positive), relationship
     * (when 2 or more), then the admin icon; each badge that is added is followed by separator.
     */
    void appendBadges(SpannableStringBuilder builder, LiveMessage message, TextView contentText) {
        if(message.getVipid() != 0) {
            appendVipLevel(builder, message.getVipid());
        }
        appendUserLevel(builder, message.getUserlevel());
        appendAngelLevel(builder, message.getAngellevel());
        appendRelationship(builder, message.getRelationshiplevel(), contentText);
        appendHighlight(builder, message.getSenderId());
    }

    private void appendAngelLevel(SpannableStringBuilder builder, int angellevel) {
        if (angellevel > 0) {
            builder.append(getLevelText(angellevel));
            builder.append(separator);
        }
    }

    public void setHighlightNames(Set<String> highlightNames) {
        this.highlightNames = highlightNames;
    }
    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    /**
     * Maps anything CommonUtil.isEmpty treats as empty to "", so the builders always append a
     * string.
     */
    protected String orEmpty(String source) {
        return CommonUtil.isEmpty(source) ? "" : source;
    }

    /**
     * Subclasses call this while binding to choose the background and padding of the message's
     * TextView.
     */
    abstract void styleBubble(TextView contentText, LiveMessage message);

    public interface ChatActionListener {
        void onUserClick(String uid);

        void onUserLongClick(String nickName);
    }
}
