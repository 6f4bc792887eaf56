/*
 * A 50 dp floating strip on the publisher screen. It shows an accompaniment's download progress,
 * then its lyrics or song title, play progress, and play/pause and close buttons. Every query and
 * command goes to the component found by casting the constructor's context to
 * PublishComponentProvider, so that context must implement it. attachTo adds the strip to a
 * parent, setDisplayState switches between the waiting and mini-player layouts, and loadLyric
 * feeds the lyric view and stores the duration that updateProgress divides by. close removes the
 * strip, sends the "el_end" marker through updateLyricSei and notifies the show-state callback.
 */
package com.obtara.easylive.live.publisher.component.viewcomponent;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.live.publisher.activity.PublishComponentProvider;
import com.obtara.easylive.live.publisher.view.DownloadProgressView;
import com.obtara.easylive.live.publisher.view.MiniPlayerPlayPauseButton;
import com.obtara.easylive.live.publisher.view.RoundProgressView;
import com.obtara.easylive.live.publisher.view.lyrics.VerbatimLrcView;
import com.obtara.easylive.net.downloader.SongManager;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.utils.ResourceUtils;
import com.obtara.easylive.utils.SerializableUtils;
import com.obtara.easylive.utils.SizeUtils;
import com.obtara.easylive.utils.StatsUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class MiniPlayerLayout extends FrameLayout {

    public static final String TAG = "MiniPlayerLayout";

    private FrameLayout leftContainer;      // 左侧切换按钮
    private FrameLayout contentContainer;   // 中间歌词显示
    private FrameLayout rightContainer;     // 右侧暂停继续和关闭播放器
    private FrameLayout downloadContainer;  // 歌词准备时显示

    private ImageView closeButton;
    private MiniPlayerPlayPauseButton playButton;

    private RoundProgressView progressView;
    private VerbatimLrcView lyricView;

    private DownloadProgressView downloadProgressView;
    private TextView titleText, progressText, songTitleText;

    private VerbatimLrcView.LyricLineChangeListener lyricLineChangeCallback;

    private PlayerShowStateCallback playerShowStateCallback;

    /**
     * Set only by the lyric load result. updateProgress passes the time to the lyric view only
     * while this is true.
     */
    private boolean hasLyric = false;
    /** 播放器状态 */
    private int playerState = 1;
    /**
     * Total length passed to loadLyric and used as the divisor in updateProgress. It stays -1
     * until loadLyric is called.
     */
    private int duration = -1;
    /**
     * Weak reference to the constructor's context. Every use casts its referent to
     * PublishComponentProvider to reach the component.
     */
    private WeakReference<Context> activityRef;

    public MiniPlayerLayout(Context context) {
        super(context);
        activityRef = new WeakReference<>(context);
        // The inflated layout becomes this view's child. bindViews must run after this step,
        // because findViewById searches that child.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.el_live_layout_miniplayer, null));
        bindViews();
        bindListeners();
    }

    private void bindViews() {
        leftContainer = (FrameLayout) findViewById(R.id.live_miniplayer_left_container);
        contentContainer = (FrameLayout) findViewById(R.id.live_miniplayer_content_container);
        rightContainer = (FrameLayout) findViewById(R.id.live_miniplayer_right_container);
        downloadContainer = (FrameLayout) findViewById(R.id.live_miniplayer_download_container);
        lyricView = (VerbatimLrcView) findViewById(R.id.live_miniplayer_lyric_view);

        playButton = (MiniPlayerPlayPauseButton) findViewById(R.id.live_miniplayer_play);
        closeButton = (ImageView) findViewById(R.id.live_miniplayer_close);
        progressView = (RoundProgressView) findViewById(R.id.live_miniplayer_progress);

        downloadProgressView = (DownloadProgressView) findViewById(R.id.live_miniplayer_download_progress);
        titleText = (TextView) findViewById(R.id.live_miniplayer_title);
        progressText = (TextView) findViewById(R.id.live_miniplayer_progress_text);
        songTitleText = (TextView) findViewById(R.id.live_miniplayer_song_title);
    }

    private void bindListeners() {
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsUtils.onEvent(getContext(), "播放器暂停");
                // The play-state lookup and the command run through post, not directly in the
                // click handler.
                SerializableUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean isStartPlay = ((PublishComponentProvider) activityRef.get()).getComponent()
                                .isAccompanyPlaying();
                        // While the accompaniment is playing, command 2 is sent; otherwise command
                        // 3. The button icon changes only later, inside sendPlayCommand's
                        // listener.
                        if (isStartPlay) {
                            sendPlayCommand(2);
                        } else {
                            sendPlayCommand(3);
                        }
                    }
                });
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsUtils.onEvent(getContext(), "播放器关闭");
                boolean isOnCP = ((PublishComponentProvider) activityRef.get()).getComponent()
                        .isAccompanyStarted();
                // If the accompaniment has started, a confirm dialog appears, and confirming calls
                // submitStop and then close. Otherwise any download of the current song is
                // cancelled and the strip closes at once.
                if (isOnCP) {
                    DialogUtils.showConfirmDialog(getContext(), ResourceUtils.getString(R.string.live_publisher_miniplayer_exit_confirm),
                            "", ResourceUtils.getString(R.string.live_publisher_confirm),
                            ResourceUtils.getString(R.string.live_publisher_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((PublishComponentProvider) activityRef.get()).getComponent()
                                            .submitStop();
                                    close();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                } else {
                    SongManager.getInstance().cancelDownload(((PublishComponentProvider) activityRef.get()).getComponent()
                            .getCurrentSong());
                    close();
                }
            }
        });
    }

    /**
     * 发播放（暂停）命令
     */
    private void sendPlayCommand(final int command) {
        ((PublishComponentProvider) activityRef.get()).getComponent()
                .dispatchPlayCommand(command, new PlayStateListener() {
                    @Override
                    public void onPlayStateChanged() {
                        // Runs when the component reports the change. Command 2 shows the play
                        // icon; any other command, including the 1 sent after lyric loading, shows
                        // the pause icon.
                        if (command == 2) {
                            playButton.showPlayState();
                        } else {
                            playButton.showPauseState();
                        }
                    }
                });
    }

    /**
     * 设置窗口显示状态
     *
     * @return 窗口状态是否发生变化，状态未变化不会也不应该执行任何操作
     */
    public boolean setDisplayState(final int state) {
        // changeState stores the new state at once, so the return value is immediate even though
        // the visibility changes run later on the view's queue. The state starts at 1, so
        // setDisplayState(1) as the first call returns false and changes nothing. States other
        // than 0 and 1 are stored but leave the views as they are.
        final boolean changed = changeState(state);
        if (changed) {
            post(new Runnable() {
                @Override
                public void run() {
                    switch (state) {
                        case 0: // 等待歌词
                            leftContainer.setVisibility(GONE);
                            contentContainer.setVisibility(GONE);
                            rightContainer.setVisibility(VISIBLE);
                            downloadContainer.setVisibility(VISIBLE);
                            break;
                        case 1: // 迷你播放器
                            leftContainer.setVisibility(VISIBLE);
                            contentContainer.setVisibility(VISIBLE);
                            rightContainer.setVisibility(VISIBLE);
                            downloadContainer.setVisibility(GONE);
                            downloadProgressView.stopAnimation();
                            break;
                    }
                }
            });
        }
        return changed;
    }

    /**
     * Used by setDisplayState and by attachTo. attachTo calls it on its own to reset the state
     * without touching the views.
     */
    private boolean changeState(int newState) {
        int oldState = playerState;
        playerState = newState;
        return playerState != oldState;
    }

    /**
     * 加载歌词
     *
     * @see VerbatimLrcView#loadLyric(File, String, int,
     * com.obtara.easylive.live.publisher.view.lyrics.VerbatimLrcView.LyricLoadListener)
     */
    public void loadLyric(final File lyricFile, final String songTitle, int duration) {
        // Stored before the load starts, so updateProgress uses this duration whether or not
        // lyrics turn out to be ready.
        this.duration = duration;
        lyricView.loadLyric(lyricFile, songTitle, duration, new VerbatimLrcView.LyricLoadListener() {
            @Override
            public void onLyricLoaded(File lyricFile, final boolean ready) {
                // The views are updated through post. The three main containers are always shown
                // and the download area hidden, whatever the display state. When ready, the lyrics
                // are shown; otherwise the song title is shown in their place.
                SerializableUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        leftContainer.setVisibility(VISIBLE);
                        contentContainer.setVisibility(VISIBLE);
                        rightContainer.setVisibility(VISIBLE);
                        downloadContainer.setVisibility(GONE);
                        if (ready) {
                            hasLyric = true;
                            lyricView.setVisibility(VISIBLE);
                            songTitleText.setVisibility(GONE);
                        } else {
                            hasLyric = false;
                            lyricView.setVisibility(GONE);
                            songTitleText.setText(songTitle);
                            songTitleText.setVisibility(VISIBLE);
                        }

                        // 加载歌词完成，设置按钮未播放状态
                        sendPlayCommand(1);
                    }
                });
            }
        });
        // Each loadLyric call installs a fresh forwarder. It reads lyricLineChangeCallback at the
        // moment a line changes, so setLyricLineChangeCallback works whether it is called before
        // or after loadLyric.
        lyricView.setLrcLineChangeCallback(new VerbatimLrcView.LyricLineChangeListener() {
            @Override
            public void onLineChanged(String lyric) {
                if (lyricLineChangeCallback != null) {
                    lyricLineChangeCallback.onLineChanged(lyric);
                }
            }
        });
    }

    public void setLyricLineChangeCallback(VerbatimLrcView.LyricLineChangeListener listener) {
        this.lyricLineChangeCallback = listener;
    }

    /**
     * 更新下载进度
     */
    public void updateDownloadProgress(final int progress, final String title) {
        // Applied through post. The number is shown as given, so progress 42 sets the text to
        // "42%".
        SerializableUtils.post(new Runnable() {
            @Override
            public void run() {
                downloadProgressView.setProgress(progress);
                titleText.setText(title);
                progressText.setText(progress + "%");
            }
        });
    }

    public void updateProgress(int time) {
        if (hasLyric) {
            lyricView.updateTime(time);
        }

        // Progress is in parts per thousand of duration. For example, time 30000 with duration
        // 120000 gives 30000000.0 / 120000 = 250. The division is done in double and then
        // truncated toward zero.
        int progress = (int) (time * 1000.0 / duration);
        progressView.setProgress(progress);
    }

    /**
     * 添加悬浮窗到ViewManage对象，一个miniplayer只会被添加一个viewManager.
     *
     * @param topMargin 上边距
     */
    public void attachTo(ViewManager viewManager, float topMargin) {
        // Detaching first means the strip has at most one parent. A null viewManager therefore
        // leaves it detached, and the state reset and onAttached are skipped.
        if (getParent() != null) {
            ((ViewManager) getParent()).removeView(this);
        }

        if (viewManager == null) {
            return;
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                SizeUtils.dip2px(50.0F));
        // The float margin is truncated to whole pixels, so 72.9 becomes 72.
        layoutParams.topMargin = (int) topMargin;
        viewManager.addView(MiniPlayerLayout.this, layoutParams);

        // Resets the stored state to 1 without changing any visibility. After this,
        // setDisplayState(1) returns false, while setDisplayState(0) switches to the waiting
        // layout.
        changeState(1);
        if (playerShowStateCallback != null) {
            playerShowStateCallback.onAttached();
        }
    }

    /**
     * 关闭悬浮窗，发送结束命令
     */
    public void close() {
        if (getParent() != null) {
            ((ViewManager) getParent()).removeView(this);
        }
        // The end marker is sent only when the provider returns a component. onClosed is called in
        // either case.
        if (((PublishComponentProvider) activityRef.get()).getComponent() != null) {
            ((PublishComponentProvider) activityRef.get()).getComponent()
                    .updateLyricSei("el_end");
        }
        if (playerShowStateCallback != null) {
            playerShowStateCallback.onClosed();
        }
    }

    /**
     * onAttached fires after attachTo adds the strip to a parent, and onClosed fires at the end of
     * close.
     */
    public interface PlayerShowStateCallback {
        void onAttached();

        void onClosed();
    }

    public void setPlayerShowStateCallback(PlayerShowStateCallback callback) {
        this.playerShowStateCallback = callback;
    }

}
