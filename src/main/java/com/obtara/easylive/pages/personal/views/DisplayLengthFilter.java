/*
 * Limits text input by a display width in which characters in [0x20,0x7f] and [0xff61,0xff9f]
 * count one unit, chars in [0x2600,0x27C0] count four, and every other char counts two. filter
 * measures the existing text minus the range being replaced, compares the insert against the room
 * left, and either accepts it, drops it, or trims it to its leading part. The listener, when one
 * is set, is notified on a drop or a trim. The static helpers do the measuring and can also be
 * called on their own.
 */
package com.obtara.easylive.pages.personal.views;

import android.text.InputFilter;
import android.text.Spanned;

public class DisplayLengthFilter extends InputFilter.LengthFilter {

    private LengthLimitListener overflowListener;
    /**
     * Limit in display units rather than chars; filter checks against this value and does not rely
     * on the superclass's own check.
     */
    private int maxLength;

    public DisplayLengthFilter(int max) {
        super(max);
        maxLength = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String remove = dest.subSequence(dstart, dend).toString();
        String st1 = dest.toString();
        int rl = getDisplayLength(remove);
        // Units the text keeps after the edit: the replaced range is subtracted, so overwriting a
        // selection frees its units.
        int len1 = getDisplayLength(st1) - rl;

        int len2 = getDisplayLength(source.subSequence(start, end).toString());

        // No room left drops the insert. A fully fitting insert returns null to keep it unchanged.
        // A partial fit notifies the listener and returns the leading part of source that fits.
        int overflow = maxLength - len1;
        if (overflow <= 0) {
            if (overflowListener != null) {
                overflowListener.onLimitReached();
            }
            return "";
        } else if (overflow >= len2) {
            return null;
        } else {
            if (overflowListener != null) {
                overflowListener.onLimitReached();
            }
            // Walks the insert char by char and stops before the first char that would push the
            // sum past the room; with room 4 and the insert 中文字 (two units each) it keeps 中文,
            // because adding 字 would make 6.
            int keep = start;
            int used = 0;
            while (keep < end) {
                used += getDisplayLength(String.valueOf(source.charAt(keep)));
                if (used > overflow) {
                    break;
                }
                keep++;
            }
            // Each surrogate half counts two units on its own, so the cut can fall inside a pair;
            // stepping back drops a trailing high surrogate so that half a character is not
            // inserted.
            if (keep > start && Character.isHighSurrogate(source.charAt(keep - 1))) {
                keep--;
            }
            return source.subSequence(start, keep);
        }
    }

    public static boolean isEmpty(String str) {
        return str == null || "".equals(str);
    }

    /**
     * 计算字符串的长度，原理是全角算两个单位长度，半角算一个单位长度
     */
    public static int getDisplayLength(String str) {
        if (isEmpty(str)) {
            return 0;
        }
        // Starts from the char count, so each char is one unit and full-width chars add one more;
        // "a中" gives 2 + 1 = 3.
        int l = str.length();
        for (int i = 0; i < str.length(); i++) {
            if (isFullWidth(str.charAt(i))) {

                l++;
                // Chars in the emoji range are already full width, so they total four units each.
                if (isEmojiChar(str.charAt(i))) {
                    l += 2; // emoji表情再加2个单位
                }
            }
        }
        return l;
    }

    /**
     * 半角字符的编码范围是：[0x20,0x7f]，[0xff61,0xff9f]，其余视为全角
     */
    public static boolean isFullWidth(char c) {
        if (c >= 0x20 && c <= 0x7f) {
            return false;
        }
        if (c >= 0xff61 && c <= 0xff9f) {
            return false;
        }
        // Anything outside the two ranges, including control chars below 0x20 and surrogate
        // halves, counts as full width.
        return true;
    }

    /**
     * Unicode emoji表情范围：[0x2600,0x27c0]
     */
    public static boolean isEmojiChar(char c) {
        return (c >= 0x2600 && c <= 0x27C0);
    }

    public interface LengthLimitListener {
        void onLimitReached();
    }
}
