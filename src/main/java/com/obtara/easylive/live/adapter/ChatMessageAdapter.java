/*
 * Renders each live-room message as one styled line of text in a single TextView. onBindViewHolder
 * fetches the message, styles its bubble, sets its tag for the base click listeners and picks a
 * builder by content type. Each builder joins the base badge prefix, the sender name, separator
 * and a type-specific tail. It then colors parts of that tail with spans whose offsets are counted
 * back from the builder's end. Null messages and unlisted content types give empty text, and so do
 * blank sender names in every builder that shows a name.
 */
package com.obtara.easylive.live.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.model.EasyLiveMessageGift;
import com.obtara.easylive.model.LiveMessage;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.LevelIconUtils;

public class ChatMessageAdapter extends BaseLiveMessageAdapter {

    public ChatMessageAdapter(ChatActionListener listener, Context context) {
        super(listener, context);
    }

    /**
     * 用户名加“来了”
     */
    private CharSequence buildPlainMessage(LiveMessage message, TextView contentText) {
        if(message == null) {
            return "";
        }
        // A blank sender name yields empty text; the check runs before appendPrefix, which may
        // swap the name for the hidden-noble alias.
        if (EmptyUtils.isBlank(message.getSenderName())) return "";
        SpannableStringBuilder builder = new SpannableStringBuilder();
        appendPrefix(builder, message, contentText);
        builder.append(orEmpty(message.getSenderName()));
        builder.append(separator);
        builder.append(enterText);
        // Only enterText is colored, counted back from the end; the prefix and name keep the
        // TextView's own color.
        builder.setSpan(colorSpans.get(R.color.el_white),
                builder.length() - enterText.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * 不带用户名或前缀的消息
     */
    private CharSequence buildBodyMessage(LiveMessage message) {
        if(message == null) {
            return "";
        }
        // A null body gives empty text. Otherwise the whole body takes the color from
        // getMessageColor, with no prefix or name.
        if (message.getMsgbody() == null) {
            return "";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(orEmpty(message.getMsgbody()));
        builder.setSpan(new ForegroundColorSpan(getMessageColor(message)),
                0, message.getMsgbody().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * 聊天消息，可带@目标
     */
    private CharSequence buildChatMessage(LiveMessage message, TextView contentText) {
        if(message == null) {
            return "";
        }
        if (EmptyUtils.isBlank(message.getSenderName())) return "";
        SpannableStringBuilder builder = new SpannableStringBuilder();
        appendPrefix(builder, message, contentText);
        builder.append(orEmpty(message.getSenderName()));
        builder.append(separator);

        // at stays null when there is no target, so the mention-coloring step below is skipped.
        String at = null;
        if (CommonUtil.isNotEmpty(message.getTargetName())) {
            at = context.getString(R.string.live_chat_at, message.getTargetName());
            builder.append(at);
        }
        String body = orEmpty(message.getMsgbody());
        builder.append(body);
        // Spans are placed by counting back from the end. With body "hi" (length 2) and a mention
        // text of length 5, the body span covers the last 2 characters and the mention span covers
        // the 5 before them.
        int bodyLength = body.length();

        // A non-empty color string is parsed here with Color.parseColor; an empty one gives the
        // shared white span.
        if (!TextUtils.isEmpty(message.getColor())) {
            builder.setSpan(new ForegroundColorSpan(Color.parseColor(message.getColor())),
                    builder.length() - bodyLength, builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            builder.setSpan(colorSpans.get(R.color.el_white),
                    builder.length() - bodyLength, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (CommonUtil.isNotEmpty(at)) {
            builder.setSpan(colorSpans.get(R.color.el_chat_at),
                    builder.length() - bodyLength - at.length(),
                    builder.length() - bodyLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * 分享消息
     */
    private CharSequence buildEnterMessage(LiveMessage message, TextView contentText) {
        if(message == null) {
            return "";
        }
        if (EmptyUtils.isBlank(message.getSenderName())) return "";
        SpannableStringBuilder builder = new SpannableStringBuilder();
        appendPrefix(builder, message, contentText);
        builder.append(orEmpty(message.getSenderName()));
        builder.append(separator);
        builder.append(shareText);
        // Only shareText is colored, in the message color from getMessageColor.
        builder.setSpan(new ForegroundColorSpan(getMessageColor(message)),
                builder.length() - shareText.length(), builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * 成为目标用户某关系等级的消息
     */
    private CharSequence buildTitleMessage(LiveMessage message, TextView contentText) {
        if(message == null) {
            return "";
        }
        if (EmptyUtils.isBlank(message.getSenderName())) return "";
        SpannableStringBuilder builder = new SpannableStringBuilder();
        appendPrefix(builder, message, contentText);
        builder.append(orEmpty(message.getSenderName()));
        builder.append(separator);
        builder.append(becomeText);
        builder.append(orEmpty(message.getTargetName()));
        builder.append(possessiveText);
        builder.append(LevelIconUtils.getRelationshipLevelName(context,message.getRelationshiplevel()));
        // The span start subtracts the combined lengths of becomeText, target name, possessiveText
        // and level name, so it must add up exactly the pieces appended above. The sender name and
        // separator stay uncolored.
        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.el_gift_msg_color)),
                builder.length() - (becomeText.length() + orEmpty(message.getTargetName()).length() + LevelIconUtils.getRelationshipLevelName(context,message.getRelationshiplevel()).length() + possessiveText.length()),
                builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * 用户名加消息正文
     */
    private CharSequence buildSystemMessage(LiveMessage message, TextView contentText) {
        if(message == null) {
            return "";
        }
        if (EmptyUtils.isBlank(message.getSenderName()) ) return "";
        String msgbody = message.getMsgbody();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        appendPrefix(builder, message, contentText);
        builder.append(orEmpty(message.getSenderName()));
        builder.append(separator);
        builder.append(orEmpty(message.getMsgbody()));
        // When the body is blank the subtracted length is 0, so the span is empty and nothing is
        // colored.
        builder.setSpan(new ForegroundColorSpan(getMessageColor(message)),
                builder.length() - (EmptyUtils.isBlank(msgbody) ? 0 : msgbody.length()), builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * 礼物消息
     */
    private CharSequence buildGiftMessage(LiveMessage message, TextView contentText) {
        if(message == null) {
            return "";
        }
        if (EmptyUtils.isBlank(message.getSenderName()) ) return "";

        // Only EasyLiveMessageGift carries the gift fields; any other message class gives empty
        // text.
        EasyLiveMessageGift msg = null;
        if(message instanceof EasyLiveMessageGift) {
            msg = (EasyLiveMessageGift)message;
        }
        if(msg == null) return "";
        SpannableStringBuilder builder = new SpannableStringBuilder();
        appendPrefix(builder, message, contentText);
        builder.append(orEmpty(message.getSenderName()));
        builder.append(separator);
        int numberLength = String.valueOf(msg.getAmount()).length();
        int textLength = sentText.length();
        String giftMsg;
        // Show type 27 builds openText, then the anchor nickname, possessiveText and the gift
        // name, and colors all of it with one span.
        if(message.getShowtype() == 27){
            giftMsg = openText + msg.getAnchornickname()+possessiveText+msg.getGiftname();
            textLength = openText.length();
            if (!TextUtils.isEmpty(msg.getTargetName())) {
                numberLength = msg.getTargetName().length();
            }
        } else {
            // Other show types build sentText, the amount, a unit and the gift name; unitText
            // stands in when no qualifier is set.
            giftMsg = sentText
                    + msg.getAmount()
                    + (CommonUtil.isEmpty(msg.getQuanlifier()) ? unitText : msg.getQuanlifier())
                    + msg.getGiftname();
        }
        builder.append(giftMsg);

        int giftMsgLength = giftMsg.length();
        int length = builder.length();
        if (message.getShowtype() == 27) {
            builder.setSpan(colorSpans.get(R.color.el_new_gift_msg_color),
                    length - giftMsgLength, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Three consecutive ranges, offset from length - giftMsgLength. For example, amount 10
            // gives numberLength 2, and sentText has length 2, so the tail splits into [0,2) in
            // the new-gift color, [2,4) in white for the amount and [4,end) in the gift color.
            builder.setSpan(colorSpans.get(R.color.el_new_gift_msg_color),
                    length - giftMsgLength,
                    length - giftMsgLength + textLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(colorSpans.get(R.color.el_white), length - giftMsgLength + textLength,
                    length - giftMsgLength + textLength + numberLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(colorSpans.get(R.color.el_gift_msg_color),
                    length - giftMsgLength + textLength + numberLength, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * 幸运彩蛋开出礼物的消息
     */
    private CharSequence buildLuckyMessage(LiveMessage message, TextView contentText) {
        if(message == null) {
            return "";
        }
        if (EmptyUtils.isBlank(message.getSenderName())) return "";
        // Same type check as the gift builder: a message that is not an EasyLiveMessageGift gives
        // empty text.
        EasyLiveMessageGift msg = (message instanceof EasyLiveMessageGift) ?
                (EasyLiveMessageGift) message : null;
        if (msg == null) return "";

        SpannableStringBuilder builder = new SpannableStringBuilder();
        appendPrefix(builder, message, contentText);
        builder.append(message.getSenderName());
        builder.append(separator);
        // An empty parent name falls back to a fixed default label.
        String from = CommonUtil.isEmpty(msg.getParentLuckyName()) ? "幸运彩蛋" : msg.getParentLuckyName();
        String numberText = String.valueOf(msg.getAmount());
        // This local unitText is the qualifier (or the field unitText when none is set) followed
        // by the gift name; it shadows the field.
        String unitText = (CommonUtil.isEmpty(msg.getQuanlifier()) ? this.unitText : msg.getQuanlifier()) + msg.getGiftname();

        // Five pieces are appended in order and then colored in the same order, each span starting
        // where the previous one ended.
        StringBuffer buffer = new StringBuffer();
        buffer.append("通过");
        buffer.append(from);
        buffer.append("开出");
        buffer.append(numberText);
        buffer.append(unitText);
        builder.append(buffer);

        // start is the offset in builder where the appended buffer begins.
        int start = builder.length() - buffer.toString().length();
        int end = start + "通过".length();
        builder.setSpan(colorSpans.get(R.color.el_gift_msg_color),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        end = start + from.length();
        builder.setSpan(colorSpans.get(R.color.el_white),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        end = start + ("开出").length();
        // Uses el_gift_msg_color_1 here, and el_white_1 and el_gift_msg_color_2 below, so each
        // range gets its own span instance. Reusing el_gift_msg_color or el_white would move the
        // span set earlier instead of adding a new one.
        builder.setSpan(colorSpans.get(R.color.el_gift_msg_color_1),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        end = start + numberText.length();
        builder.setSpan(colorSpans.get(R.color.el_white_1),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        end = start + unitText.length();
        builder.setSpan(colorSpans.get(R.color.el_gift_msg_color_2),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @SuppressLint("InflateParams")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChatHolder(parent, viewType);
    }

    @SuppressLint("InflateParams")
    public ChatViewHolder createChatHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root means the row's layout_ attributes are not resolved against
        // the RecyclerView.
        return new ChatViewHolder(inflater.inflate(R.layout.el_live_room_chat_item, null, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position > messages.size()) return;
        LiveMessage message = messages.get(position);
        if (message == null) {
            return;
        }
        ChatViewHolder viewHolder = (ChatViewHolder) holder;
        // The one TextView receives background, tag and text on every bind, so a recycled holder
        // carries nothing over from its previous message.
        styleBubble(viewHolder.nameView, message);
        int contentType = message.getContentType();
        // Hidden nobles get a null tag, so the base click and long-click listeners ignore them.
        if (message.isOpenNobleInvisible()) {
            viewHolder.nameView.setTag(null);
        } else {
            viewHolder.nameView.setTag(message);
        }
        CharSequence charSequence;
        // Types -8 and -9 both go to buildSystemMessage; any unlisted type shows empty text.
        switch (contentType) {
            case 0://聊天
                charSequence = buildChatMessage(message, viewHolder.nameView);
                break;
            case -1://礼物消息
                charSequence = buildGiftMessage(message, viewHolder.nameView);
                break;
            case -2://无前缀消息
                charSequence = buildBodyMessage(message);
                break;
            case -7://来了
                charSequence = buildPlainMessage(message, viewHolder.nameView);
                break;
            case -6://分享
                charSequence = buildEnterMessage(message, viewHolder.nameView);
                break;
            case -9://用户名加正文
                charSequence = buildSystemMessage(message, viewHolder.nameView);
                break;
            case -8://用户名加正文
                charSequence = buildSystemMessage(message, viewHolder.nameView);
                break;
            case 1://幸运彩蛋
                charSequence = buildLuckyMessage(message, viewHolder.nameView);
                break;
            case -10://关系等级
                charSequence = buildTitleMessage(message, viewHolder.nameView);
                break;
            default:
                charSequence = "";
                break;
        }
        viewHolder.nameView.setText(charSequence);
    }

    @Override
    void styleBubble(TextView contentText, LiveMessage message) {
        if (message.getContentType() == 0) {// 普通聊天消息
            // vipid values 2019003, 2019004 and 2019005 select their own backgrounds, but only for
            // content type 0; every other case uses the default chat background.
            if (message.getVipid() == 2019003){
                contentText.setBackgroundResource(R.drawable.el_videoroom_livemessage_feudal_lord_bottom_img);
            } else if (message.getVipid() == 2019004){
                contentText.setBackgroundResource(R.drawable.el_videoroom_livemessage_monarch_bottom_img);
            } else if (message.getVipid() == 2019005){
                contentText.setBackgroundResource(R.drawable.el_videoroom_livemessage_king_bottom_img);
            }else {
                contentText.setBackgroundResource(R.drawable.el_corner_liveroom_chat_bg);
            }
        } else {
            contentText.setBackgroundResource(R.drawable.el_corner_liveroom_chat_bg);
        }
        // Padding is set after the background, because setting a background can replace padding
        // with the drawable's own; the values are raw pixels.
        contentText.setPadding(25, 20, 30, 20);
    }

    class ChatViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        ChatViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView)itemView.findViewById(R.id.live_room_pubic_chat_item_username);
            // Forcing LTR keeps the paragraph direction left to right whatever script the message
            // starts with, so the badge prefix stays at the start of the line.
            nameView.setTextDirection(View.TEXT_DIRECTION_LTR);
            nameView.setOnClickListener(clickListener);
            nameView.setOnLongClickListener(longClickListener);
        }
    }
}
