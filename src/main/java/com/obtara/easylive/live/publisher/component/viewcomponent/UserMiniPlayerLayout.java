/*
 * A viewer-side floating strip that shows a song name and the anchor's head photo inside a button
 * that spins. Each of the three constructors runs init, which inflates the layout and wires the
 * close button. showAnchor loads the photo and starts the spin. Clicking close hides the strip,
 * calls clearAnimation on the button and notifies any registered CloseButtonListener.
 */
package com.obtara.easylive.live.publisher.component.viewcomponent;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.net.manager.ImageManager;

import java.lang.ref.WeakReference;

public class UserMiniPlayerLayout extends FrameLayout {

    public static final String TAG = "UserMiniPlayerLayout";

    private ImageView closeButton;
    private ImageView playButton;
    private TextView songText;
    private Context context;
    private WeakReference<Context> contextRef;
    private CloseButtonListener closeListener;

    /**
     * Runs after super in each constructor, so getContext is already available. bindViews depends
     * on the child inflated just before it.
     */
    protected void init(Context context) {
        this.context = context;
        contextRef = new WeakReference<>(context);
        addView(LayoutInflater.from(getContext()).inflate(R.layout.el_user_live_layout_miniplayer, null));
        bindViews();
        bindListeners();
    }

    public UserMiniPlayerLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public UserMiniPlayerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public UserMiniPlayerLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void bindViews() {
        closeButton = (ImageView) findViewById(R.id.live_miniplayer_close);
        songText = (TextView) findViewById(R.id.live_miniplayer_song);
        playButton = (ImageView) findViewById(R.id.live_miniplayer_play);
    }

    private void bindListeners() {
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // INVISIBLE keeps the strip's space in the parent layout, unlike GONE.
                setVisibility(INVISIBLE);
                playButton.clearAnimation();
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
    }

    public void showAnchor(SessionInfo session) {
        // Returns without doing anything when there is no session or no anchor info, so the photo
        // and rotation stay as they were.
        if (session == null || session.getAnchorinfo() == null) {
            return;
        }

        ImageManager.loadTypedUrl(getContext(), playButton, session.getAnchorinfo().headPhoto, ImageManager.ImageType.SMALL);

        playButton.clearAnimation();
        startRotation();
    }

    /**
     * 设置歌名
     */
    public void setSongName(String song) {
        songText.setText(song);
    }

    /**
     * 圆形图片旋转动画
     */
    public void startRotation() {
        // Spins from 0 to 359 degrees every 5000 ms at constant speed and repeats without end.
        // Each call creates and starts a new animator; none is stored in a field.
        ObjectAnimator rotate = ObjectAnimator.ofFloat(playButton, "rotation", 0f, 359f);
        rotate.setRepeatCount(ValueAnimator.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(5000);
        rotate.start();
    }

    /**
     * Set through setCloseBtnClickListener. When it is null, close only hides the strip and calls
     * clearAnimation.
     */
    public interface CloseButtonListener {
        void onClose();
    }

    public void setCloseBtnClickListener(CloseButtonListener listener) {
        this.closeListener = listener;
    }
}
