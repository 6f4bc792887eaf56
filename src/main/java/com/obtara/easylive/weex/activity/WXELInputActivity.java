/*
 * Transparent text-input screen that returns the entered text through EventBus, as a MessageEvent
 * named "onELWXInput" followed by the caller's "instanceId" extra. The "hint", "inputtext" and
 * "limit" extras set the hint, the initial text and the maximum length. A tap on el_weex_ll posts
 * the current text without a "finished" key and closes the screen. An IME action or the Enter key
 * posts the text with "finished" set to "1" and closes, unless the text is empty or only a line
 * break. The root view's height follows the visible window frame, so the input stays above the
 * soft keyboard.
 */
package com.obtara.easylive.weex.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.tortavio.live.R;
import com.obtara.easylive.base.BaseActivity;
import com.obtara.easylive.model.MessageEvent;
import com.obtara.easylive.utils.ToastUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class WXELInputActivity extends BaseActivity{
    private View rootView;
    private EditText inputView;
    private ViewGroup.LayoutParams rootLayoutParams;
    /**
     * Starts at 0, so the first layout pass always sets the root height.
     */
    private int lastHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawableResource(R.drawable.transparent_background);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.el_weex_input_activity, false);
        bindInputView();
        inputView.setHint(getIntent().getStringExtra("hint"));
        // This path posts even empty text and adds no "finished" key, unlike submitInput.
        findViewById(R.id.el_weex_ll).setOnClickListener(view -> {
            HashMap params = new HashMap<>();
            params.put("text", inputView.getText().toString());
            // For example, instanceId "7" gives the event name "onELWXInput7"; a missing extra
            // concatenates to "onELWXInputnull".
            MessageEvent messageEvent = new MessageEvent("onELWXInput" + getIntent().getStringExtra("instanceId"), params);
            EventBus.getDefault().post(messageEvent);
            finish();
        });
        rootView = findViewById(android.R.id.content);
        if (rootView != null) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    adjustLayoutForKeyboard();
                }
            });
            // The root view's layout params are captured once; adjustLayoutForKeyboard then
            // changes their height in place.
            rootLayoutParams = rootView.getLayoutParams();
        }
        String text = getIntent().getStringExtra("inputtext");
        if(!TextUtils.isEmpty(text)){
            inputView.setText(text);
            inputView.setSelection(text.length());
        }
        String lengthText = getIntent().getStringExtra("limit");
        // A missing limit becomes Integer.MAX_VALUE, so there is in effect no limit. Text with
        // non-digits, such as "-1" or "10a", adds no watcher at all.
        if(TextUtils.isEmpty(lengthText)) lengthText = String.valueOf(Integer.MAX_VALUE);
        if(TextUtils.isDigitsOnly(lengthText)){
            int maxLength = Integer.parseInt(lengthText);
            inputView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // With limit "5", pasting "abcdefg" leaves "abcde" with the cursor at 5 and
                    // shows a toast. The setText call runs this watcher again, but the length then
                    // equals the limit, so it stops.
                    if(s.length()>maxLength){
                        inputView.setText(s.subSequence(0,maxLength));
                        inputView.setSelection(maxLength);
                        ToastUtil.showShortToast("字数最多"+maxLength+"个字符");
                    }
                }
            });
        }
    }

    // Resizes the root view to the visible area when the soft keyboard shows or hides.
    private void adjustLayoutForKeyboard() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        // r.bottom is the bottom of the visible window area and shrinks while the keyboard is
        // shown.
        int currentHeight = r.bottom;
        // The comparison is needed because requestLayout causes another global layout pass;
        // without it, each pass would request layout again.
        if (currentHeight != lastHeight) {
            rootLayoutParams.height = currentHeight;
            rootView.requestLayout();
            lastHeight = currentHeight;
        }
    }

    private void bindInputView() {
        inputView = (EditText) findViewById(R.id.el_weex_input_et);
        inputView.setOnEditorActionListener((v, actionId, event) -> {
            // Done, Go, Send and Search all submit; other actions are left to the EditText.
            if ((actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH)) {
                submitInput();
                return true;
            }
            return false;
        });

        inputView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is consumed on both key down and key up, which keeps the field from
                // inserting a line break; submitting only on key up makes one press submit once.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        submitInput();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void submitInput() {
        // Empty text, or text that is exactly "\n" or "\r\n", posts nothing and leaves the screen
        // open.
        if (TextUtils.isEmpty(inputView.getText().toString()) || inputView.getText().toString().equals("\n") || inputView.getText().toString().equals("\r\n")) {
            return;
        }
        HashMap params = new HashMap<>();
        params.put("text", inputView.getText().toString());
        params.put("finished", "1");
        MessageEvent messageEvent = new MessageEvent("onELWXInput" + getIntent().getStringExtra("instanceId"), params);
        EventBus.getDefault().post(messageEvent);
        finish();
    }

    @Override
    public void cancelRequest() {

    }
}
