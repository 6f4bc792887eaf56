package com.obtara.easylive.live.replay.player.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obtara.easylive.live.replay.player.ReplayPlayerController;

import java.util.Locale;

/**
 * 回看播放控制条：播放/暂停按钮、当前时间、进度条、总时长。
 * The bar drives a ReplayPlayerController: the button pauses or resumes, dragging the bar seeks
 * on the whole replay, and while progress updates run the bar follows the controller's position,
 * duration and buffered share once a second.
 */
public class ReplayOptionLayout extends LinearLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    private static final long PROGRESS_INTERVAL_MS = 1000L;

    private ReplayPlayerController playControll;
    private final ImageView playButton;
    private final TextView currentText;
    private final TextView durationText;
    private final SeekBar seekBar;
    private boolean playing;
    private boolean tracking;
    private boolean updating;

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            refreshProgress();
            if (updating) {
                postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public ReplayOptionLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);

        playButton = new ImageView(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setOnClickListener(this);
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        currentText = createTimeText(context);
        addView(currentText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        durationText = createTimeText(context);
        addView(durationText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView createTimeText(Context context) {
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(12);
        text.setText(formatTime(0));
        return text;
    }

    public void setPlayControll(ReplayPlayerController playControll) {
        this.playControll = playControll;
    }

    public void showPlayingState() {
        playing = true;
        playButton.setImageResource(android.R.drawable.ic_media_pause);
    }

    public void showPausedState() {
        playing = false;
        playButton.setImageResource(android.R.drawable.ic_media_play);
    }

    /**
     * 播放出错：停止进度刷新，按钮回到播放态，点击时重新尝试播放。
     */
    public void showError() {
        stopProgressUpdate();
        showPausedState();
    }

    public void startProgressUpdate() {
        removeCallbacks(progressRunnable);
        updating = true;
        post(progressRunnable);
    }

    public void stopProgressUpdate() {
        updating = false;
        removeCallbacks(progressRunnable);
    }

    private void refreshProgress() {
        if (playControll == null || tracking) {
            return;
        }
        int duration = playControll.getDuration();
        int position = playControll.getCurrentPosition();
        if (duration > 0) {
            seekBar.setMax(duration);
            seekBar.setProgress(Math.min(position, duration));
            seekBar.setSecondaryProgress((int) ((long) duration * playControll.getBufferedProgress() / 100));
        }
        currentText.setText(formatTime(position));
        durationText.setText(formatTime(duration));
    }

    static String formatTime(int ms) {
        int totalSeconds = Math.max(0, ms) / 1000;
        int hours = totalSeconds / 3600;
        int minutes = totalSeconds / 60 % 60;
        int seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    @Override
    public void onClick(View v) {
        if (playControll == null) {
            return;
        }
        if (playing) {
            playControll.pause();
            showPausedState();
            stopProgressUpdate();
        } else {
            playControll.resume();
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser) {
            currentText.setText(formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        tracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        tracking = false;
        if (playControll != null) {
            playControll.seek(bar.getProgress());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopProgressUpdate();
        super.onDetachedFromWindow();
    }
}
