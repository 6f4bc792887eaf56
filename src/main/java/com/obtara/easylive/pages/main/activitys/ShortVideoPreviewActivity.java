/*
 * Previews a short video from a given path; callers launch it through start with the path and a
 * duration. onCreate reads both extras before initViews, because initViews hands videoPath to a
 * ReplayPlayerView and formats the duration for the total-time label. The player is bound to the
 * TextureView, seek bar and play button, and its callbacks hide the loading view on start and
 * update the elapsed-time label as playback advances. Tapping the video toggles play and pause;
 * onResume resumes playback and onStop pauses it.
 */
package com.obtara.easylive.pages.main.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obtara.easylive.appunion.R;
import com.obtara.easylive.pages.player.ReplayPlayerView;
import com.obtara.easylive.utils.DateUtils;

/**
 * 短视频预览页
 */
public class ShortVideoPreviewActivity extends Activity {
    public static final String TAG = "ShortVideoPreviewActivity";
    private TextureView textureView;
    private SeekBar seekBar;
    private View loadingView;
    private ImageView playButton;
    private TextView playTimeView;
    private TextView totalTimeView;

    /**
     * Created in initViews, so it is already set by the time any lifecycle callback after onCreate
     * runs.
     */
    private ReplayPlayerView player;
    private String videoPath;
    /**
     * Passed to the same formatter as the seconds reported by onPlayProgress, so both labels use
     * one unit.
     */
    private int videoDuration;
    /**
     * Only onStart acts: the loading view stays visible until playback first reports a start.
     */
    private ReplayPlayerView.PlaybackCallback playerListener = new ReplayPlayerView.PlaybackCallback() {
        @Override
        public void onStart() {
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onStop() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.el_activity_short_video_preview);
        readIntentExtras();
        initViews();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate on first launch, so resume is called both on
        // first show and on return from the background, and the play button is hidden either way.
        if (player != null) {
            player.resume();
            playButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pausing in onStop rather than onPause keeps the video running while the screen is only
        // partly covered.
        if (player != null) {
            player.pause();
        }
    }


    private void readIntentExtras() {
        videoPath = getIntent().getStringExtra("videoPath");
        // Defaults to 0 when the extra is absent, which shows as a zero total time.
        videoDuration = getIntent().getIntExtra("videoDuration", 0);
    }


    private void initViews() {
        findViewById(R.id.video_preview_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        playTimeView = (TextView) findViewById(R.id.video_seek_bar_playtime_tv);
        totalTimeView = (TextView) findViewById(R.id.video_seek_bar_totaltime_tv);
        textureView = (TextureView) findViewById(R.id.video_tv);
        textureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
        seekBar = (SeekBar) findViewById(R.id.video_seek_bar);
        loadingView = findViewById(R.id.video_loadingView);
        playButton = (ImageView) findViewById(R.id.video_play_btn);

        player = new ReplayPlayerView();
        player.setPlaybackCallback(playerListener);
        player.bindViews(textureView, seekBar, playButton, null);
        player.setDataSource(videoPath);
        // The total-time label is set once from the extra, not from anything the player reports.
        totalTimeView.setText(DateUtils.formatMinuteSecond(videoDuration));
        player.setProgressListener(new ReplayPlayerView.ProgressListener() {
            @Override
            public void onPlayProgress(int seconds) {
                playTimeView.setText(DateUtils.formatMinuteSecond(seconds));
            }

            @Override
            public void onPlayElapsed(long elapsedTime) {
            }
        });
    }

    private void togglePlayback() {
        // The play button is visible only while paused, mirroring the state each tap leaves the
        // player in.
        if (player.isPlaying()) {
            player.pause();
            playButton.setVisibility(View.VISIBLE);
        } else {
            player.start();
            playButton.setVisibility(View.GONE);
        }
    }


    /**
     * Builds the Intent with exactly the extras readIntentExtras reads. The fade override is
     * applied only when the caller is an Activity, since a plain Context has no transition to
     * override.
     */
    public static void start(Context context, String path, int duration) {
        Intent intent = new Intent(context, ShortVideoPreviewActivity.class);
        intent.putExtra("videoPath", path);
        intent.putExtra("videoDuration", duration);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.el_fade_in_200, 0);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
