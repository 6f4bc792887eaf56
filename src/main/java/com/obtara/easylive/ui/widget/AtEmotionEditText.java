package com.obtara.easylive.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * The room's chat input. Text inserted as "@name " mentions that user: the mention stays at the
 * start of the text, {@link #getAtName()} gives the name and {@link #getChatText()} the text after
 * it. Editing into the mention drops it.
 */
public class AtEmotionEditText extends EmotionEditText {

    private String atName;

    /**
     * Forgets the mention once its "@name " prefix is no longer intact.
     */
    public final TextWatcher atWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (atName != null && !s.toString().startsWith(mentionPrefix(atName))) {
                atName = null;
            }
        }
    };

    /**
     * Takes emoji (characters outside the basic plane) out of the typed text.
     */
    public final TextWatcher emotionWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            for (int i = s.length() - 1; i >= 0; i = Math.min(i, s.length()) - 1) {
                if (Character.isSurrogate(s.charAt(i))) {
                    s.delete(i, i + 1);
                }
            }
        }
    };

    public AtEmotionEditText(Context context) {
        super(context);
    }

    public AtEmotionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AtEmotionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private static String mentionPrefix(String name) {
        return "@" + name + " ";
    }

    /**
     * Inserts the words at the cursor. Words of the form "@name " start a mention and replace any
     * earlier one at the start of the text.
     */
    public void insertText(String words) {
        if (TextUtils.isEmpty(words)) {
            return;
        }
        Editable text = getText();
        if (text == null) {
            setText(words);
            return;
        }
        if (words.startsWith("@") && words.endsWith(" ") && words.length() > 2) {
            if (atName != null && text.toString().startsWith(mentionPrefix(atName))) {
                text.delete(0, mentionPrefix(atName).length());
            }
            atName = words.substring(1, words.length() - 1);
            text.insert(0, words);
            return;
        }
        int start = Math.max(getSelectionStart(), 0);
        text.insert(start, words);
    }

    public void setMaxLength(int maxLength) {
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void clearText() {
        atName = null;
        setText("");
    }

    /**
     * The typed text without the mention.
     */
    public String getChatText() {
        String text = getText() == null ? "" : getText().toString();
        if (atName != null && text.startsWith(mentionPrefix(atName))) {
            return text.substring(mentionPrefix(atName).length());
        }
        return text;
    }

    public String getAtName() {
        return atName;
    }
}
