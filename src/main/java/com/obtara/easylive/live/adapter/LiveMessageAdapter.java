/*
 * Renders live-room chat messages from the inherited messages list into a single chat-item layout.
 * onBindViewHolder picks a text builder by the message's content type. Each builder fills a
 * SpannableStringBuilder and colors parts of it by offsets measured back from the end of the text.
 * bindContent then shows either a name row with an avatar or a tinted horn icon, using the same
 * set of content types. styleBubble sets the bubble background and padding, and each holder wires
 * the inherited click and long-click listeners once.
 */
package com.obtara.easylive.live.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.model.EasyLiveMessageGift;
import com.obtara.easylive.model.LiveMessage;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.DrawableUtils;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.LevelIconUtils;

/**
 * 直播房间消息列表adapter
 */
public class LiveMessageAdapter extends BaseLiveMessageAdapter {

    public LiveMessageAdapter(ChatActionListener clickListener, Context context) {
        super(clickListener, context);

    }


    @Override
    @SuppressLint("InflateParams")
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChatViewHolder(parent, viewType);
    }

    /**
     * Returns empty for a null message or a blank sender name. Otherwise appendPrefix fills the
     * builder, and the result is shown in the level view. The sender name itself is set on
     * nameView by bindNameAndAvatar.
     */
    private CharSequence buildSenderName(final LiveMessage liveMessage, final TextView levelView) {
        if (liveMessage == null) {
            return "";
        }
        String senderName = liveMessage.getSenderName();
        if (EmptyUtils.isBlank(senderName)) {
            return "";
        }
        SpannableStringBuilder sb = new SpannableStringBuilder();
        appendPrefix(sb, liveMessage, levelView);
        return sb;
    }
    /**
     * The builder starts empty, so the white span covers all of enterText, from 0 to its length.
     */
    private CharSequence buildAtSpan() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(enterText);
        sb.setSpan(colorSpans.get(R.color.el_white), sb.length() - enterText.length(), sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * Returns empty for a null message or a null body; otherwise the whole body takes the color
     * from getMessageColor.
     */
    private CharSequence buildMsgBody(LiveMessage liveMessage) {
        if (liveMessage == null) {
            return "";
        }
        String body = liveMessage.getMsgbody();
        if (body == null) {
            return "";
        }
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(liveMessage.getMsgbody());
        sb.setSpan(new ForegroundColorSpan(getMessageColor(liveMessage)), 0, liveMessage.getMsgbody().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    private CharSequence buildChatMessage(LiveMessage chatMsg) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        String at = null;
        if (CommonUtil.isNotEmpty(chatMsg.getTargetName())) {
            at = context.getString(R.string.live_chat_at, chatMsg.getTargetName());
            sb.append(at);
        }
        String body = orEmpty(chatMsg.getMsgbody());
        sb.append(body);
        int bodyLength = body.length();
        if(!TextUtils.isEmpty(chatMsg.getColor())){
            // A color string carried by the message overrides white. Color.parseColor throws
            // IllegalArgumentException for a string it cannot parse.
            sb.setSpan(new ForegroundColorSpan(Color.parseColor(chatMsg.getColor())), sb.length() - bodyLength, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else {
            sb.setSpan(colorSpans.get(R.color.el_white), sb.length() - bodyLength, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // at stays null when there is no target, so the @ color is applied only when the prefix
        // was appended.
        if (CommonUtil.isNotEmpty(at)) {
            sb.setSpan(colorSpans.get(R.color.el_chat_at), sb.length() - bodyLength - at.length(), sb.length() - bodyLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    /**
     * 分享消息
     */
    private CharSequence buildSenderAction(LiveMessage chatMsg) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // Only shareText takes the message color; the name and separator keep the view's default
        // color.
        sb.append(orEmpty(chatMsg.getSenderName()));
        sb.append(separator);
        sb.append(shareText);
        sb.setSpan(new ForegroundColorSpan(getMessageColor(chatMsg)), sb.length() - shareText.length(), sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * 关系等级消息
     */
    private CharSequence buildGiftMessage(LiveMessage chatMsg) {
        // Builds name, becomeText, target, possessiveText and level name, then colors everything
        // after the sender name. The span length is the sum of the last four parts; for example, 2
        // + 4 + 1 + 3 gives a span covering the final 10 characters.
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(orEmpty(chatMsg.getSenderName()));
        sb.append(becomeText);
        sb.append(orEmpty(chatMsg.getTargetName()));
        sb.append(possessiveText);
        sb.append(LevelIconUtils.getRelationshipLevelName(context, chatMsg.getRelationshiplevel()));
        sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.el_gift_msg_color)),
                sb.length() - (becomeText.length() + orEmpty(chatMsg.getTargetName()).length() + LevelIconUtils.getRelationshipLevelName(context, chatMsg.getRelationshiplevel()).length() + possessiveText.length()),
                sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * Only the action is colored. A blank action, including a whitespace-only one that is still
     * appended, gets a zero-length span.
     */
    private CharSequence buildSimpleMessage(LiveMessage chatMsg) {
        String action = chatMsg.getMsgbody();
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(orEmpty(chatMsg.getSenderName()));
        sb.append(separator);
        sb.append(orEmpty(action));
        sb.setSpan(new ForegroundColorSpan(getMessageColor(chatMsg)),
                sb.length() - (EmptyUtils.isBlank(action) ? 0 : action.length()), sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * Same text and coloring as buildSimpleMessage, reached from content type -8 instead of -9.
     */
    private CharSequence buildSystemMessage(LiveMessage chatMsg) {
        String action = chatMsg.getMsgbody();
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(orEmpty(chatMsg.getSenderName()));
        sb.append(separator);
        sb.append(orEmpty(action));
        sb.setSpan(new ForegroundColorSpan(getMessageColor(chatMsg)), sb.length() - (EmptyUtils.isBlank(action) ? 0 : action.length()), sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * 组装礼物信息
     */
    private CharSequence buildGiftNotice(LiveMessage chatMsg) {
        SpannableStringBuilder sb = new SpannableStringBuilder();

        // Only EasyLiveMessageGift instances carry gift fields; any other message renders as empty
        // text.
        EasyLiveMessageGift liveMessageGift = chatMsg instanceof EasyLiveMessageGift ? (EasyLiveMessageGift) chatMsg : null;
        if (liveMessageGift == null) {
            return "";
        }

        int amountLength = String.valueOf(liveMessageGift.getAmount()).length();
        int unitLength = sentText.length();

        String giftMsg;
        // Show type 27 builds openText, anchor nickname, possessiveText and gift name, all in one
        // color. Every other type builds sentText, amount, quantifier (unitText when empty) and
        // gift name, colored in three runs.
        if (chatMsg.getShowtype() == 27) {
            giftMsg = openText + liveMessageGift.getAnchornickname() + possessiveText + liveMessageGift.getGiftname();
            unitLength = openText.length();
            amountLength = TextUtils.isEmpty(liveMessageGift.getTargetName()) ? amountLength : liveMessageGift.getTargetName().length();
        } else {
            giftMsg = sentText + liveMessageGift.getAmount() + (CommonUtil.isEmpty(liveMessageGift.getQuanlifier()) ? unitText : liveMessageGift.getQuanlifier()) + liveMessageGift.getGiftname();
        }
        sb.append(orEmpty(giftMsg));
        int msgLength = giftMsg.length();
        int sbLength = sb.length();
        if (chatMsg.getShowtype() == 27) {
            sb.setSpan(colorSpans.get(R.color.el_new_gift_msg_color), sbLength - msgLength, sbLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // The builder was empty, so sbLength - msgLength is 0. Example: sentText of 2
            // characters, amount 10 (2 characters) and giftMsg of 8 characters give the unit
            // colored 0 to 2, the amount in white 2 to 4, and the rest 4 to 8.
            sb.setSpan(colorSpans.get(R.color.el_new_gift_msg_color), sbLength - msgLength, sbLength - msgLength + unitLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(colorSpans.get(R.color.el_white), sbLength - msgLength + unitLength, sbLength - msgLength + unitLength + amountLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(colorSpans.get(R.color.el_gift_msg_color), sbLength - msgLength + unitLength + amountLength, sbLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }


    /**
     * 幸运彩蛋开出礼物消息
     */
    private CharSequence buildLuckyGiftMessage(LiveMessage chatMsg) {
        EasyLiveMessageGift liveMessageGift = chatMsg instanceof EasyLiveMessageGift ? (EasyLiveMessageGift) chatMsg : null;
        if (liveMessageGift == null) {
            return "";
        }

        SpannableStringBuilder sb = new SpannableStringBuilder();
        String parentName;
        // The built-in fallback name is used when the message carries no parent name.
        if (CommonUtil.isEmpty(liveMessageGift.getParentLuckyName())) {
            parentName = "幸运彩蛋";
        } else {
            parentName = liveMessageGift.getParentLuckyName();
        }
        String giftAmount = String.valueOf(liveMessageGift.getAmount());
        String giftMsg = (CommonUtil.isEmpty(liveMessageGift.getQuanlifier()) ? unitText : liveMessageGift.getQuanlifier()) + liveMessageGift.getGiftname();
        StringBuffer sb2 = new StringBuffer();
        sb2.append("通过");
        sb2.append(parentName);
        sb2.append("开出");
        sb2.append(giftAmount);
        sb2.append(giftMsg);
        sb.append(sb2);
        // startIndex is 0 because sb was empty before the append, and each span starts where the
        // previous one ends. With a 4-character parentName: prefix 0 to 2, name 2 to 6, second
        // literal 6 to 8, then the amount, then the quantifier and gift name.
        int startIndex = sb.length() - sb2.length();
        int priseTextLength = "通过".length();
        sb.setSpan(colorSpans.get(R.color.el_gift_msg_color), startIndex, startIndex + priseTextLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(colorSpans.get(R.color.el_white), startIndex + priseTextLength, startIndex + priseTextLength + parentName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(colorSpans.get(R.color.el_gift_msg_color_1), startIndex + priseTextLength + parentName.length(), startIndex + priseTextLength + parentName.length() + "开出".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(colorSpans.get(R.color.el_white_1), startIndex + priseTextLength + parentName.length() + "开出".length(), startIndex + priseTextLength + parentName.length() + "开出".length() + giftAmount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(colorSpans.get(R.color.el_gift_msg_color_2), startIndex + priseTextLength + parentName.length() + "开出".length() + giftAmount.length(), startIndex + priseTextLength + parentName.length() + "开出".length() + giftAmount.length() + giftMsg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }


    @SuppressLint("InflateParams")
    public ChatViewHolder createChatViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root's layout params are not resolved against the
        // RecyclerView.
        View itemView = inflater.inflate(R.layout.el_audio_live_room_chat_item, null, false);
        return new ChatViewHolder(itemView);
    }

    /**
     * 绑定view
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Returns early when the position is beyond the list or the entry is null; the holder then
        // keeps its previous content.
        if (position > messages.size()) {
            return;
        }
        LiveMessage chatMsg = messages.get(position);
        if (chatMsg == null) {
            return;
        }
        ChatViewHolder holder = (ChatViewHolder) viewHolder;
        // The bubble is styled before the text, so every content type, including unknown ones,
        // gets a background and padding.
        styleBubble(holder.msgView, chatMsg);
        int type = chatMsg.getContentType();
        // The layout's tag carries the message for the inherited click handlers; for
        // noble-invisible senders it is cleared.
        if(chatMsg.isOpenNobleInvisible()){
            holder.layout.setTag(null);
        }else{
            holder.layout.setTag(chatMsg);
        }
        CharSequence name = "";
        CharSequence liveMsg = "";
        // Types -6, -9, -8 and -2 set no name, and hasNameRow is false for them, so they show only
        // the horn icon. Unknown types show an empty message.
        switch (type) {
            case -7:
                name = buildSenderName(chatMsg, holder.levelView);
                liveMsg = buildAtSpan();
                break;
            case 0:
                name = buildSenderName(chatMsg, holder.levelView);
                liveMsg = buildChatMessage(chatMsg);
                break;
            case -6:
                liveMsg = buildSenderAction(chatMsg);
                break;
            case -10:
                name = buildSenderName(chatMsg, holder.levelView);
                liveMsg = buildGiftMessage(chatMsg);
                break;
            case -9:
                liveMsg = buildSimpleMessage(chatMsg);
                break;
            case -8:
                liveMsg = buildSystemMessage(chatMsg);
                break;
            case -1:
                name = buildSenderName(chatMsg, holder.levelView);
                liveMsg = buildGiftNotice(chatMsg);
                break;
            case 1:
                name = buildSenderName(chatMsg, holder.levelView);
                liveMsg = buildLuckyGiftMessage(chatMsg);
                break;
            case -2:
                liveMsg = buildMsgBody(chatMsg);
                break;
            default:
                break;
        }
        bindContent(holder, name, chatMsg, liveMsg);
    }

    private void bindContent(ChatViewHolder chatViewHolder, CharSequence name, LiveMessage chatMsg, CharSequence liveMsg) {
        if (hasNameRow(chatMsg)) {
            bindNameAndAvatar(chatViewHolder, name, chatMsg);
        } else {
            bindAvatarOnly(chatViewHolder, chatMsg);
        }
        chatViewHolder.msgView.setText(liveMsg);
    }

    /**
     * Must list exactly the content types that set a name in onBindViewHolder. Otherwise a row
     * would show an empty level view or lose its name.
     */
    private boolean hasNameRow(LiveMessage chatMsg) {
        return chatMsg.getContentType() == -7
                || chatMsg.getContentType() == 0
                || chatMsg.getContentType() == -1
                || chatMsg.getContentType() == 1
                || chatMsg.getContentType() == -10;
    }

    private void bindAvatarOnly(ChatViewHolder chatViewHolder, LiveMessage chatMsg) {
        // The horn drawable is tinted with the message color, and horn is replaced by the tinted
        // result.
        Drawable horn = ContextCompat.getDrawable(context, R.drawable.el_audio_liveroom_chat_item_horn);
        horn = DrawableUtils.tintDrawable(horn, getMessageColor(chatMsg));
        chatViewHolder.headIcon.setImageDrawable(horn);
        chatViewHolder.headIcon.setBackground(context.getResources().getDrawable(R.drawable.el_ic_live_room_opt_bg));
        chatViewHolder.headIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // The name and level views are hidden explicitly because a recycled holder may still show
        // them from a name row.
        chatViewHolder.nameView.setVisibility(View.GONE);
        chatViewHolder.levelView.setVisibility(View.GONE);
    }

    private void bindNameAndAvatar(ChatViewHolder chatViewHolder, CharSequence name, LiveMessage chatMsg) {
        chatViewHolder.levelView.setText(name);
        chatViewHolder.levelView.setVisibility(View.VISIBLE);

        // nameView gets the plain sender name, while levelView gets the prefix built by
        // buildSenderName.
        chatViewHolder.nameView.setText(chatMsg.getSenderName());
        chatViewHolder.nameView.setVisibility(View.VISIBLE);


        // Noble-invisible senders show a fixed secretive avatar, and their photo is not loaded.
        if (chatMsg.isOpenNobleInvisible()) {
            chatViewHolder.headIcon.setImageResource(R.drawable.el_secretive_headphoto_icon);
        } else {
            ImageManager.loadUrlWithPlaceholder(context,chatViewHolder.headIcon, chatMsg.getSenderHeadPhoto(), R.drawable.el_default_header, ImageManager.ImageType.TINY);
        }
    }

    @Override
    void styleBubble(TextView msgView, LiveMessage chatMsg){
        // Only plain chat messages (type 0) get a bubble chosen by vipid; every other case uses
        // the standard chat bubble.
        if(chatMsg.getContentType() == 0){
            if(chatMsg.getVipid() == 2019003){
                msgView.setBackgroundResource(R.drawable.el_audioroom_livemessage_feudal_lord_bottom_img);
            }else if(chatMsg.getVipid() == 2019004){
                msgView.setBackgroundResource(R.drawable.el_audioroom_livemessage_monarch_bottom_img);
            }else if(chatMsg.getVipid() == 2019005){
                msgView.setBackgroundResource(R.drawable.el_audioroom_livemessage_king_bottom_img);
            }else {
                msgView.setBackgroundResource(R.drawable.el_corner_audio_room_chat_bg);
            }

        }else {
            msgView.setBackgroundResource(R.drawable.el_corner_audio_room_chat_bg);
        }
        // Padding is given in raw pixels and reapplied on every bind, because
        // setBackgroundResource can replace the padding with the new drawable's own padding.
        int left = 25;
        int top = 20;
        int right = 30;
        int bottom = 20;
        msgView.setPadding(left, top, right, bottom);
    }


    class ChatViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout;
        ImageView headIcon;
        TextView levelView;
        TextView nameView;
        TextView msgView;

        ChatViewHolder(View view) {
            super(view);
            layout = (RelativeLayout) view.findViewById(R.id.audio_live_room_chat_item_layout);
            headIcon = (ImageView) view.findViewById(R.id.audio_live_room_chat_item_headicon);
            levelView = (TextView) view.findViewById(R.id.audio_live_room_chat_item_level);
            nameView = (TextView) view.findViewById(R.id.audio_live_room_chat_item_name);
            msgView = (TextView) view.findViewById(R.id.audio_live_room_chat_item_msg);

            // Forces left-to-right direction so the level prefix and name lay out the same
            // whatever their text contains.
            levelView.setTextDirection(View.TEXT_DIRECTION_LTR);
            nameView.setTextDirection(View.TEXT_DIRECTION_LTR);

            // Attached once when the holder is created, not on each bind; what changes per message
            // is the layout's tag set in onBindViewHolder.
            layout.setOnClickListener(clickListener);
            layout.setOnLongClickListener(longClickListener);
        }
    }
}
