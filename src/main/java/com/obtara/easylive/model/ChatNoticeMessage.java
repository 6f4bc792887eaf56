/*
 * Groups a notice category with its newest message and a display string for the unread count; the
 * natural order puts the newest message first.
 */
package com.obtara.easylive.model;

import android.support.annotation.NonNull;

import com.obtara.easylive.dao.NoticeMessage;

import java.io.Serializable;

public class ChatNoticeMessage implements Serializable, Comparable<ChatNoticeMessage> {
    private static final long serialVersionUID = -7815269681278072945L;

    //最新一条消息
    private NoticeMessage mNoticeMessage;
    //未读消息数的显示文字
    private String unReadNum;
    //类别
    private NoticeBigType mNoticeBigType;


    public NoticeMessage getNoticeMessage() {
        return mNoticeMessage;
    }

    public void setNoticeMessage(NoticeMessage noticeMessage) {
        this.mNoticeMessage = noticeMessage;
    }

    public String getUnReadNum() {
        return unReadNum;
    }

    /**
     * Turns the count into display text: 0 or less gives an empty string, 7 gives "7", 150 gives
     * "99+".
     */
    public void setUnReadNum(long unReadNum) {
        if (unReadNum <= 0) {
            this.unReadNum = "";
        } else if (unReadNum > 99) {
            this.unReadNum = "99+";
        } else {
            this.unReadNum = String.valueOf(unReadNum);
        }
    }

    public NoticeBigType getNoticeBigType() {
        return mNoticeBigType;
    }

    public void setNoticeBigType(NoticeBigType noticeBigType) {
        this.mNoticeBigType = noticeBigType;
    }

    @Override
    public int compareTo(@NonNull ChatNoticeMessage another) {
        NoticeMessage message = another.getNoticeMessage();
        if (message == null) {
            return getNoticeMessage() == null ? 0 : -1;
        } else {
            if (getNoticeMessage() == null) {
                return 1;
            } else {
                // Larger addtime sorts first: this at 100 and another at 200 gives 100, so 1 is
                // returned and this goes after. Only the sign is returned rather than casting the
                // long difference to int, so large gaps are not truncated.
                long value = another.getNoticeMessage().getAddtime() - getNoticeMessage().getAddtime();
                if (value > 0) {
                    return 1;
                } else if (value < 0) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }
    }
}
