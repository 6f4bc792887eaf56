/*
 * Drives screen recording during a live session, from the record dialog through encoding, muxing,
 * preview, upload and sharing. A tap on the record button asks for screen-capture permission.
 * onActivityResult then gets a MediaProjection, starts a ScreenRecorder and starts a 100 ms
 * progress ticker on ScreenRecordHandler; stopRecording ends the recording early or at maxSeconds.
 * When the recording is long enough, the handler calls finishRecording, which muxes the video and
 * audio files on a worker thread and opens a share dialog that loops a muted preview. Picking a
 * share target uploads the muxed file once per recording, asks the server for share text and
 * passes a Bundle to the share channel. The UI thread, the mux thread and upload callbacks all
 * read the same file, progress and flag fields, so this order of calls must hold.
 */
package com.obtara.easylive.live.screenrecord;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.tortavio.blankj.utilcode.util.ActivityUtils;
import com.tortavio.blankj.utilcode.util.FileUtils;
import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.tortavio.live.R;
import com.tortavio.songstudio.video.VideoMuxer;
import com.tortavio.volley.error.VolleyError;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.obtara.easylive.EasyLiveManager;
import com.obtara.easylive.HXShareType;
import com.obtara.easylive.ResultCallback;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.live.LiveBaseActivity;
import com.obtara.easylive.live.receiver.gift.LiveMicManager;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.model.ElExtraData;
import com.obtara.easylive.model.QiniuSign;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.model.ShareVideoConfig;
import com.obtara.easylive.model.ShareWord;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.ui.widget.CircleIndicator;
import com.obtara.easylive.ui.widget.RecordButton;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.FileHelper;
import com.obtara.easylive.utils.MediaStoreUtils;
import com.obtara.easylive.utils.SerializableUtils;
import com.obtara.easylive.utils.SizeUtils;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.StorageUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * One instance owns both dialogs, the preview player and all temporary files, because it is the
 * click listener for the dialogs and the callback for the preview surface. Build it on a thread
 * that has a Looper, because the constructor creates a Handler bound to that thread.
 */
@TargetApi(21)
public class LiveScreenRecordManager implements SurfaceHolder.Callback, View.OnClickListener {
    private static final String TAG = "f";
    private LiveBaseActivity activity;
    private ScreenRecorder encoder;
    /**
     * True from beginRecording until stopRecording. The back-key listener and stopAndClose only
     * stop a recording while this is set.
     */
    private boolean recording;
    private List<HXShareType> shareTypes = new ArrayList<>();
    private HXShareType shareType;
    private int anchorId;
    private RecordButton recordButton;
    private LinearLayout thumbLayout;
    private View weightView;
    private int fps;
    private int bitrate;
    private ProgressBar progressBar;
    /**
     * Both limits are in seconds; they are multiplied by 1000 before being compared with progress,
     * which is in milliseconds.
     */
    private int minSeconds;
    private int maxSeconds;
    /**
     * Elapsed recording time in milliseconds, raised by 100 on each tick. stopRecording compares
     * it with minSeconds, and saveToLocal passes it to the media store entry.
     */
    private int progress;
    private Dialog recordDialog;
    private Dialog shareDialog;
    private ImageView closeIcon;
    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private boolean skipAnimation;
    /**
     * Set once the current muxed file has uploaded, so a second share choice skips straight to
     * shareVideo; beginRecording clears it for each new recording.
     */
    private boolean uploaded;
    /**
     * Debounce flag for the record button. It is cleared on a tap and set again by handler message
     * 670 one second later.
     */
    private boolean canRecord = true;

    /**
     * Uptime base, taken from SystemClock.uptimeMillis, for the absolute times the ticker is
     * posted at.
     */
    private long startTime = 0;
    /**
     * Each tick adds 100 ms and schedules the next one at startTime + progress + 100, so the
     * schedule stays tied to the start instead of gathering handler delays. With maxSeconds 60 the
     * bar's max is 60000, and the 600th tick calls stopRecording(false, true), which keeps the
     * clip.
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            progress = progress + 100;
            progressBar.setProgress(progress);
            if (progress >= maxSeconds * 1000) {
                stopRecording(false, true);
            } else {
                handler.postAtTime(progressTicker, startTime + progress + 100);
            }
        }
    };
    private ScreenRecordHandler handler;
    /**
     * Holds the return value of VideoMuxer.muxmp4; finishRecording treats any non-zero value as a
     * failure.
     */
    private int muxResult = 0;
    private File screenMp4File;
    private File aacFile;
    private File muxedFile;
    private MediaPlayer mediaPlayer;
    /**
     * firstPlay is true until the preview surface is first destroyed; together with
     * previewPrepared it tells surfaceCreated whether to fully prepare the player or only reattach
     * and restart it.
     */
    private boolean firstPlay = true;
    private boolean previewPrepared;
    private SurfaceView previewView;
    private SurfaceHolder previewHolder;
    private SessionInfo sessionInfo;
    /**
     * Server id of the uploaded video, taken from the upload signature and later sent with the
     * share request.
     */
    private String videoId = "";
    /**
     * Stores the tapped type in the field that shareVideo and launchShare read. The local option
     * saves a copy on a worker thread and still uploads, because the video is still registered
     * with the server through shareVideo, which then only shows a toast for LOCAL.
     */
    private ShareTypeAdapter.ShareItemClickListener shareItemClickListener = new ShareTypeAdapter.ShareItemClickListener() {
        @Override
        public void onItemClick(View view) {
            HXShareType shareType = (HXShareType) view.getTag();
            if (shareType == null) {
                return;
            }
            LiveScreenRecordManager.this.shareType = shareType;
            if (shareType == HXShareType.LOCAL) {
                StatsUtils.onEvent(activity, "直播_录制_保存本地");
                saveToLocal();
                uploadVideo();
            } else {
                uploadVideo();
            }
        }
    };
    private RecordStateListener stateListener;
    private RecordDismissListener dismissListener;

    public LiveScreenRecordManager(LiveBaseActivity activity, ShareVideoConfig shareVideoConfig) {
        this.activity = activity;
        // The configured value is read in kbps and used only when it is above 1500. For example,
        // 2000 gives 2,000,000 bps, while 1000, 0 or a null config gives 1,500,000.
        bitrate = shareVideoConfig != null && shareVideoConfig.getBitrate() > 1500 ? shareVideoConfig.getBitrate() * 1000 : 1500 * 1000;
        // A value of 0 counts as unset here and on the next two lines, falling back to 15 fps, a 5
        // s minimum and a 60 s maximum.
        fps = shareVideoConfig != null && shareVideoConfig.getFps() != 0 ? shareVideoConfig.getFps() : 15;
        minSeconds = shareVideoConfig != null && shareVideoConfig.getMin() != 0 ? shareVideoConfig.getMin() : 5;
        maxSeconds = shareVideoConfig != null && shareVideoConfig.getMax() != 0 ? shareVideoConfig.getMax() : 60;
        // Must come after the limits above, because initDialog sizes the progress bar and the
        // weight view from minSeconds and maxSeconds.
        initDialog();
        if (handler == null) {
            handler = new ScreenRecordHandler(this);
        }
        projectionManager = (MediaProjectionManager) activity.getSystemService(
                Context.MEDIA_PROJECTION_SERVICE);
    }

    private void initDialog() {
        if (recordDialog == null) {
            // The record dialog is inflated only once and reused on every showRecordDialog call.
            View root = activity.getLayoutInflater().inflate(R.layout.el_dialog_record_screen, null);
            recordDialog = DialogUtils.buildDialog(activity, root);
            recordDialog.setContentView(root);
            recordButton = (RecordButton) root.findViewById(R.id.screen_record_btn);
            thumbLayout = (LinearLayout) root.findViewById(R.id.screen_record_thumb);
            weightView = root.findViewById(R.id.screen_record_weight_view);
            progressBar = (ProgressBar) root.findViewById(R.id.screen_record_progress);
            progressBar.setMax(maxSeconds * 1000);
            closeIcon = (ImageView) root.findViewById(R.id.screen_record_close_iv);
            ((LinearLayout.LayoutParams) weightView.getLayoutParams()).weight = maxSeconds / minSeconds - 1;
            recordButton.setOnClickListener(this);
            closeIcon.setOnClickListener(this);
            recordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dismissListener != null) {
                        dismissListener.onDismiss();
                    }
                }
            });
            // Back only stops a running recording, on key-up, and consumes the event, so the
            // dialog stays open. Otherwise the key is handled by default.
            recordDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(final DialogInterface arg0, int key, KeyEvent event) {
                    if (KeyEvent.KEYCODE_BACK == key && KeyEvent.ACTION_UP == event.getAction() && recording) {
                        stopRecording(false, true);
                        return true;
                    }
                    return false;
                }
            });
        }

    }

    /**
     * Request code 101 must match the check in onActivityResult. Devices with no activity for the
     * capture intent get a toast instead.
     */
    public void startScreenCapture() {
        try {
            Intent captureIntent = projectionManager.createScreenCaptureIntent();
            activity.startActivityForResult(captureIntent, 101);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showShortToast("该设备暂不支持该功能");
        }
    }


    /**
     * Stops any running recording with the given flags, then hides the record dialog after its 100
     * ms delay.
     */
    public void stopAndClose(boolean cancel, boolean showCancelTip) {
        if (recording) {
            stopRecording(cancel, showCancelTip);
        }
        hideRecordDialog();
    }

    /**
     * Clears leftover files from the screen-record directory before showing. This happens even
     * when the activity is no longer valid and the dialog is not shown.
     */
    public void showRecordDialog() {
        File file = StorageUtils.getScreenRecordDir();
        if (file != null) {
            FileUtils.deleteFilesInDir(file);
        }
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        recordDialog.show();
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * The host activity must forward its results here. onRecordResult fires for every result,
     * whatever the code or outcome; recording only begins for code 101 with RESULT_OK.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (stateListener != null) {
            stateListener.onRecordResult();
        }
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            mediaProjection = projectionManager.getMediaProjection(resultCode, data);
            beginRecording();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.screen_record_btn) {
            // Taps within one second of an accepted tap only show a toast, which stops double taps
            // from starting and stopping a recording at once.
            if (canRecord) {
                canRecord = false;
                handler.sendEmptyMessageDelayed(670, 1000);
                skipAnimation = false;
                toggleRecording();
            } else {
                ToastUtil.showShortToast(R.string.screen_record_touch_safe);
            }
        } else if (id == R.id.screen_record_close_iv) {
            hideRecordDialog();
        } else if (id == R.id.screen_share_close_iv) {
            shareDialog.dismiss();
        }

    }

    /**
     * Posted with a 100 ms delay. It also restores the close icon that beginRecording hid.
     */
    private void hideRecordDialog() {
        SerializableUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeIcon.setVisibility(View.VISIBLE);
                recordDialog.dismiss();
            }
        }, 100);
    }

    /**
     * Starting here only requests capture permission; the recording itself starts in
     * beginRecording after the permission result.
     */
    private synchronized void toggleRecording() {
        if (!recording) {
            if (stateListener != null) {
                stateListener.onRecordPrepare();
            }
            StatsUtils.onEvent(activity, "直播_录制按钮_录制");
            startScreenCapture();
        } else {
            stopRecording(false, true);
        }
    }


    /**
     * Resets the per-recording state, animates the UI, starts the encoder and the ticker. The
     * anchor id is read now so that later uploads and shares use the anchor seen when recording
     * began.
     */
    private void beginRecording() {
        anchorId = resolveAnchorId();
        uploaded = false;
        recording = true;
        if (!skipAnimation) {
            progressBar.setVisibility(View.VISIBLE);
            thumbLayout.setVisibility(View.VISIBLE);
            // Morphs the button from a full circle (radius half its width) into a 5 dp rounded
            // square at 70% width; stopRecording plays the reverse animation.
            recordButton.setFromCornerRadius(recordButton.getWidth() / 2);
            recordButton.setToCornerRadius(SizeUtils.dip2px(5.0f));
            recordButton.setFromWidth(1.0f);
            recordButton.setToWidth(0.7f);
            recordButton.playAnimation();
        }
        skipAnimation = false;
        closeIcon.setVisibility(View.GONE);
        startEncoder();
        if (stateListener != null) {
            stateListener.onRecordStart();
        }
        // progress and startTime must be reset before the first tick is posted, because each tick
        // computes its own time from both.
        progress = 0;
        startTime = SystemClock.uptimeMillis();
        handler.postAtTime(progressTicker, startTime + 100);
    }

    private void startEncoder() {
        // A ScreenRecorder is created only when a projection was granted. It encodes at half the
        // window size, using the configured bitrate and fps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mediaProjection != null) {
            encoder = new ScreenRecorder(this, mediaProjection, getEncodeWidth(), getEncodeHeight(), 1)
                    .setBitrate(bitrate).setFps(fps);
        }

        if (encoder != null) {
            encoder.start();
        }
    }

    /**
     * Half the decor width, rounded down to even. For example, 1081 px gives 540, and 1082 gives
     * 541, which becomes 540. getEncodeHeight does the same for the height.
     */
    private int getEncodeWidth() {
        int w = activity.getWindow().getDecorView().getWidth() / 2;
        return w % 2 != 0 ? w - 1 : w;
    }

    private int getEncodeHeight() {
        int h = activity.getWindow().getDecorView().getHeight() / 2;
        return h % 2 != 0 ? h - 1 : h;
    }

    /**
     * giveup drops the clip after the encoder quits. Otherwise a clip shorter than minSeconds is
     * also dropped, leaving the dialog open with its close icon and an optional hint. A longer
     * clip is finished through handler message 671.
     */
    public void stopRecording(boolean giveup, boolean showHint) {
        handler.removeCallbacks(progressTicker);
        recording = false;
        // Reverses the start animation and clears the bar, unless skipAnimation is set.
        if (!skipAnimation) {
            thumbLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            progressBar.setProgress(0);
            recordButton.setFromCornerRadius(SizeUtils.dip2px(5.0f));
            recordButton.setToCornerRadius(recordButton.getWidth() / 2);
            recordButton.setFromWidth(0.7f);
            recordButton.setToWidth(1.0f);
            recordButton.playAnimation();
        }

        if (stateListener != null) {
            stateListener.onRecordStop();
        }
        encoder.quit();

        if (giveup) {
            return;
        } else if (progress < minSeconds * 1000) {
            closeIcon.setVisibility(View.VISIBLE);
            if (showHint) {
                ToastUtil.showShortToast(activity.getString(R.string.record_time_not_enough, minSeconds));
            }
        } else {
            // The 100 ms delay lets encoder.quit() finish before finishRecording reads the output
            // files.
            handler.sendEmptyMessageDelayed(671, 100);
            hideRecordDialog();
        }
    }

    /**
     * Shows a loading dialog on the caller's thread, then muxes on a new thread; the outcome
     * returns to the main thread through showMuxSuccess or showMuxError.
     */
    protected void finishRecording() {
        activity.showLoadingDialog();
        Thread muxThread = new Thread(new Runnable() {
            @Override
            public void run() {
                muxResult = muxFiles();
                // One retry on failure, which creates a new muxed file with a fresh timestamp.
                if (muxResult != 0) {
                    Logger.error(TAG, "合成失败，重试一次");
                    muxResult = muxFiles();
                }
                // An empty or missing output also counts as a failure, even when the muxer
                // returned 0.
                if (muxResult != 0 || muxedFile == null || muxedFile.length() == 0) {
                    showMuxError();
                } else {
                    showMuxSuccess();
                }
                // The source files are deleted whatever the result; the muxed file stays until the
                // share dialog is dismissed.
                deleteTempFiles();
            }
        });
        muxThread.start();
    }

    protected void deleteTempFiles() {
        if (screenMp4File != null) {
            screenMp4File.delete();
        }
        if (aacFile != null) {
            aacFile.delete();
        }
    }

    /**
     * Each create method builds a timestamped path in the screen-record directory, removes any
     * existing file at that path and stores it in the field that muxFiles, deleteTempFiles and the
     * share steps later read.
     */
    public File createAacFile() {
        aacFile = new File(StorageUtils.getScreenRecordDir() + File.separator + "aac" + System.currentTimeMillis() + ".aac");
        if (aacFile.exists()) {
            FileHelper.deleteRecursively(aacFile);
        }
        return aacFile;
    }

    public File createMp4File() {
        screenMp4File = new File(StorageUtils.getScreenRecordDir() + File.separator + "mp4" + System.currentTimeMillis() + ".mp4");
        if (screenMp4File.exists()) {
            screenMp4File.delete();
        }
        return screenMp4File;
    }

    public File createMuxedFile() {
        muxedFile = new File(StorageUtils.getScreenRecordDir() + File.separator + "screenmux" + System.currentTimeMillis() + ".mp4");
        if (muxedFile.exists()) {
            muxedFile.delete();
        }
        return muxedFile;
    }

    /**
     * Returns -1 when either input file was never created; otherwise it combines the MP4 video and
     * AAC audio into a new muxed file and returns the muxer's result.
     */
    protected int muxFiles() {
        if (aacFile == null || screenMp4File == null) {
            return -1;
        }

        final File muxerFile = createMuxedFile();
        if (muxerFile == null) {
            return -1;
        }
        Log.d("kal", "fileScreenMp4: " + screenMp4File.getPath() + ", fileScreenAac:" + aacFile.getPath() + ", muxerPath:" + muxerFile.getPath());
        int retDuration;
        VideoMuxer m = new VideoMuxer();
        retDuration = m.muxmp4(screenMp4File.getPath(), aacFile.getPath(), muxerFile.getPath());
        m.destroy();
        return retDuration;
    }

    private void showMuxSuccess() {
        // Called from the mux thread, so the dialog work is posted back to the main thread;
        // showMuxError does the same.
        SerializableUtils.post(new Runnable() {
            @Override
            public void run() {
                activity.hideLoadingDialog();
                StatsUtils.onEvent(activity, "录制_成功");
                showShareDialog();
            }
        });
    }

    private void showMuxError() {
        SerializableUtils.post(new Runnable() {
            @Override
            public void run() {
                activity.hideLoadingDialog();
                ToastUtil.showShortToast(R.string.screen_record_mux_error);
            }
        });
    }

    /**
     * Each call inflates a new layout and builds a new dialog and MediaPlayer, replacing the
     * references from any earlier share dialog.
     */
    private void showShareDialog() {
        View root = activity.getLayoutInflater().inflate(R.layout.el_dialog_screen_share, null);
        initShareDialog(root);
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        shareDialog.show();
    }

    private void initShareDialog(View root1) {
        // Resetting firstPlay makes the first surfaceCreated of this dialog fully prepare the new
        // player.
        firstPlay = true;
        fillShareTypes();
        mediaPlayer = new MediaPlayer();
        // The preview is muted and loops by seeking to 0 and starting again on completion, as long
        // as the player has not been released.
        mediaPlayer.setVolume(0, 0);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                }
            }
        });
        this.previewView = (SurfaceView) root1.findViewById(R.id.screen_share_surfaceview);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) previewView.getLayoutParams();
        // The preview is sized to match the encoded video, so it shows at the recorded resolution.
        layoutParams.width = getEncodeWidth();
        layoutParams.height = getEncodeHeight();
        previewView.setLayoutParams(layoutParams);
        // Puts the video surface above the dialog window so it is not hidden behind the dialog's
        // own content.
        previewView.setZOrderOnTop(true);
        previewHolder = previewView.getHolder();
        previewHolder.addCallback(this);
        previewHolder.setKeepScreenOn(true);
        root1.findViewById(R.id.screen_share_close_iv).setOnClickListener(this);
        // The dialog takes 80% of the screen width. The pager height is one grid cell of a
        // 4-column row, with the side spacing taken off that width, minus the item margins, plus
        // the label height.
        int width = ScreenUtils.getScreenWidth() * 8 / 10;
        SharePagerAdapter adapter = new SharePagerAdapter(activity);
        ViewPager viewPager = (ViewPager) root1.findViewById(R.id.smothviewpager_record_share);
        int viewPagerHeight =  (width - (int) activity.getResources().getDimension(R.dimen.smothviewpager_record_share_width) * 2) / 4
                - (int) activity.getResources().getDimension(R.dimen.smothviewpager_record_share_item_margin) * 2
                + (int) activity.getResources().getDimension(R.dimen.smothviewpager_record_share_item_txt_height);

        ((LinearLayout.LayoutParams) viewPager.getLayoutParams()).height = viewPagerHeight;
        viewPager.setAdapter(adapter);
        CircleIndicator indicator = (CircleIndicator) root1.findViewById(R.id.indicator_record_share);
        indicator.setImageRes(R.drawable.el_indicator_relationship_normal, R.drawable.el_indicator_relationship_focused);
        indicator.setViewPager(viewPager);
        indicator.refresh();
        shareDialog = DialogUtils.buildCustomDialog(activity, root1, false);
        WindowManager.LayoutParams wp = shareDialog.getWindow().getAttributes();
        wp.width = width;
        shareDialog.getWindow().setAttributes(wp);
        // Dismissal frees the player and deletes the muxed file, so a dismissed share dialog
        // cannot upload or save that clip again.
        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                if (muxedFile != null) {
                    muxedFile.delete();
                }
                previewView = null;
            }

        });
    }

    /**
     * shareTypes lives as long as the manager, so it is filled on the first share dialog only. The
     * LOCAL option depends on the server config read at that moment.
     */
    private void fillShareTypes() {
        if (EmptyUtils.isNotEmpty(shareTypes)) {
            return;
        }
        shareTypes.add(HXShareType.WEIXIN);
        shareTypes.add(HXShareType.WEIXIN_SNS);
        shareTypes.add(HXShareType.QQ);
        shareTypes.add(HXShareType.SINAWEIBO);
        shareTypes.add(HXShareType.QZONE);
        shareTypes.add(HXShareType.TORTAVIO);
        if (GlobalConfigManager.getInstance().getServerConfig().isCanTortavioShare()) {
            shareTypes.add(HXShareType.LOCAL);
        }
    }

    /**
     * previewPrepared becomes true only after prepare succeeds. IO and state errors are logged and
     * leave it false, so the next surfaceCreated tries a full prepare again.
     */
    private void playPreview() {
        try {
            previewPrepared = false;
            mediaPlayer.reset();
            if (muxedFile != null) {
                mediaPlayer.setDataSource(muxedFile.getPath());
            }
            mediaPlayer.setDisplay(previewHolder);
            mediaPlayer.prepare();
            previewPrepared = true;
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new dialog or an unprepared player needs a full prepare; after the surface is
        // recreated, a prepared player only needs the new display and a restart from 0.
        if (firstPlay || !previewPrepared) {
            playPreview();
        } else {
            mediaPlayer.setDisplay(holder);
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Fixes the buffer to the size the surface reports.
        holder.setFixedSize(width, height);
    }

    /**
     * Detaches the display only while playing. A paused or stopped player keeps its old display
     * until surfaceCreated sets a new one.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        firstPlay = false;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mediaPlayer.setDisplay(null);
            }
        }
    }

    public void setSessionInfo(SessionInfo sessionInfo) {
        this.sessionInfo = sessionInfo;
    }

    /**
     * In float mode the anchor comes from LiveMicManager's current live anchor; otherwise it comes
     * from the session, and 0 is the fallback when neither is available.
     */
    private int resolveAnchorId() {
        if (activity.isFloatMode()) {
            return LiveMicManager.getInstance().getCurLiveAnchorId();
        } else if (sessionInfo != null) {
            return sessionInfo.getAnchorid();
        }
        return 0;
    }

    /**
     * The upload runs in two steps. A signature request returns a video id and a token, then
     * UploadManager puts the muxed file. Success sets uploaded and moves on to shareVideo; a
     * missing signature, a missing file or an upload error hides the loader and shows a toast.
     */
    private void uploadVideo() {
        if (uploaded) {
            shareVideo();
        } else {
            // Made non-cancelable so the user cannot leave the loader while the upload callbacks
            // still expect it.
            activity.getLoadingDialog().setCancelable(false);
            activity.showLoadingDialog(activity.getString(R.string.screen_record_video_upload, 0) + "%");
            ApiClient.getInstance().getScreenRecordApi()
                    .getUploadSignature(this, anchorId, sessionInfo.getSessionid(), new ApiResponseListener<QiniuSign>() {
                        @Override
                        public void handleResult(QiniuSign qiniuSign, VolleyError error) {
                            if (EmptyUtils.isNotNull(qiniuSign) && muxedFile != null) {
                                videoId = qiniuSign.getVideoid();
                                UploadManager uploadManager = new UploadManager();
                                // The object key is the server video id plus the ".mp4x" suffix.
                                uploadManager.put(muxedFile.getPath(), qiniuSign.getVideoid() + ".mp4x",
                                        qiniuSign.getSign(), new UpCompletionHandler() {
                                            @Override
                                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                                if (info.isOK()) {
                                                    uploaded = true;
                                                    shareVideo();
                                                    Logger.info("qiniu", "Upload Success");
                                                } else {
                                                    activity.hideLoadingDialog();
                                                    ToastUtil.showShortToast("上传失败");
                                                    StatsUtils.onEventWithLabel(activity, "el_screen_error", info != null ? info.toString() : "error");
                                                    Logger.info("qiniu", "Upload Fail");
                                                }
                                            }
                                        }, new UploadOptions(null, null, false, new UpProgressHandler() {
                                    @Override
                                    public void progress(String key, double percent) {
                                        activity.showLoadingDialog(activity.getString(R.string.screen_record_video_upload,
                                                (int) (percent * 100)) + "%");
                                    }
                                }, null));
                            } else {
                                activity.hideLoadingDialog();
                                ToastUtil.showShortToast("上传失败");
                            }
                        }
                    });
        }
    }

    /**
     * Needs shareType from the click listener, the videoId from the upload and sessionInfo from
     * setSessionInfo. The channel name is sent in lower case.
     */
    private void shareVideo() {
        ApiClient.getInstance().getShareApi()
                .requestShareVideo(this, videoId, anchorId, sessionInfo
                        .getSessionid(), shareType.getName().toLowerCase(), new ApiResponseListener<ShareWord>() {
                    @Override
                    public void handleResult(ShareWord shareWord, VolleyError error) {
                        activity.hideLoadingDialog();
                        // On an error or a missing reply the loader simply closes; an error toast
                        // comes from enableErrorToast.
                        if (error != null || shareWord == null || sessionInfo == null) {
                            return;
                        }
                        // For the local option the server call only registers the share, so a tip
                        // is shown and no channel is opened.
                        if (shareType == HXShareType.LOCAL) {
                            ToastUtil.showLongToast(R.string.el_screenRecord_share_success_tips);
                            return;
                        }
                        // The keys below are read by EasyLiveManager.shareToChannel. The icon is
                        // the anchor's head photo, converted to the tiny image type.
                        Bundle bundle = new Bundle();
                        bundle.putString("umeng_event", "短视频录制");
                        bundle.putString("title", shareWord.title);
                        bundle.putString("targetUrl", shareWord.url);
                        bundle.putString("summary", shareWord.desc);
                        ElExtraData elExtraData = new ElExtraData(shareWord.cbItemIcon);
                        bundle.putString("easyliveextradata", elExtraData.toJson());
                        bundle.putString("tortavio_target_url", shareWord.url2);
                        bundle.putString("tortavio_content", shareWord.desc);
                        bundle.putString("imageUrl", ImageManager.toTypedUrl(sessionInfo.getAnchorinfo().getHeadPhoto(), ImageManager.ImageType.TINY));
                        Bundle extraBundle = new Bundle();
                        extraBundle.putInt("sessionid", sessionInfo.getSessionid());
                        extraBundle.putInt("sharetype", 2);
                        extraBundle.putInt("anchorid", anchorId);
                        // "0" marks live mode and "1" any other session mode.
                        extraBundle.putString("type", sessionInfo != null ? (sessionInfo.isLiveMode() ? "0" : "1") : "0");
                        bundle.putBundle("tag", extraBundle);
                        launchShare(bundle);
                    }
                }.enableErrorToast());
    }

    /**
     * Logs the event with the channel name, then shares. Success shows a toast; failure is ignored
     * without a message.
     */
    private void launchShare(Bundle bundle) {
        StatsUtils.onEventWithLabel(activity, "直播_录制_分享", shareType.getName());
        EasyLiveManager.getInstance()
                .shareToChannel(activity, shareType, bundle, new ResultCallback<HXShareType>() {
                    @Override
                    public void onSuccess(HXShareType hxShareType) {
                        ToastUtil.showLongToast("短视频分享成功");
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                    }
                });
    }

    /**
     * Copies the muxed file on a worker thread into DCIM under a timestamped name, then registers
     * it with the media store so it appears in galleries.
     */
    private void saveToLocal() {
        Thread saveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder().append(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM).getAbsolutePath())
                        .append(File.separator).append("screenrecord").append(System.currentTimeMillis())
                        .append(".mp4");
                final String targetPath = sb.toString();
                if (FileUtils.copyFile(muxedFile.getPath(), targetPath)) {
                    MediaStoreUtils.insertVideo(activity, targetPath, 0L, progress);
                    ToastUtil.showShortToast(R.string.screen_record_save_local_succ);
                } else {
                    ToastUtil.showShortToast(R.string.screen_record_save_local_failed);
                }
            }
        });
        saveThread.start();
    }

    public void setStateListener(RecordStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setDismissListener(RecordDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void onDestroy() {

    }

    /**
     * Notified whenever the record dialog is dismissed, by any means.
     */
    public interface RecordDismissListener {
        void onDismiss();
    }

    /**
     * Call order: onRecordPrepare before the permission request, onRecordResult on every forwarded
     * activity result, onRecordStart once the encoder has started, and onRecordStop before the
     * encoder quits.
     */
    public interface RecordStateListener {
        void onRecordStart();

        void onRecordStop();

        void onRecordPrepare();

        void onRecordResult();
    }


    /**
     * Splits shareTypes into pages of four grid items. The page views are built once in the
     * constructor and reused by instantiateItem.
     */
    class SharePagerAdapter extends PagerAdapter {
        private LinkedList<View> pageViews = new LinkedList<>();

        public SharePagerAdapter(Activity activity) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            // For example, 7 types give ceil(7 / 4) = 2 pages covering [0, 4) and [4, 7); the last
            // page always ends at the list size.
            int totalPages = (int) Math.ceil(shareTypes.size() / 4.0);
            for (int i = 0; i < totalPages; i++) {
                int start = i * 4;
                int end = i < totalPages - 1 ? start + 4 : shareTypes.size();

                View view = inflater.inflate(R.layout.el_activity_recyclerview, null);
                ShareTypeAdapter adapter = new ShareTypeAdapter(LiveScreenRecordManager.this.activity, shareTypes.subList
                        (start, end));
                adapter.setOnItemClickListener(shareItemClickListener);

                PullToRefreshView pagerView = (PullToRefreshView) view.findViewById(R.id
                        .pull_to_refresh_view);
                // Each page is a fixed 4-column grid with scrolling, swipe-refresh and scroll
                // listeners turned off, so the pager owns all gestures.
                pagerView.getRecyclerView().clearOnScrollListeners();
                pagerView.setLayoutManager(new GridLayoutManager(LiveScreenRecordManager.this.activity, 4) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                pagerView.setSwipeEnable(false);
                pagerView.setAdapter(adapter);
                pageViews.add(view);
            }
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Cached views may still be attached to an earlier container, so they are detached
            // before being added to avoid a second-parent error.
            View view = pageViews.get(position);
            ViewParent viewParent = view.getParent();
            if (viewParent != null) {
                ViewGroup parent = (ViewGroup) viewParent;
                parent.removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    /**
     * Holds the manager through a WeakReference, so pending delayed messages do not keep it alive
     * after it is dropped.
     */
    public static class ScreenRecordHandler extends Handler {
        WeakReference<LiveScreenRecordManager> activityRef;

        public ScreenRecordHandler(LiveScreenRecordManager mActivity) {
            this.activityRef = new WeakReference<>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null) {
                return;
            }
            LiveScreenRecordManager activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // 670 ends the one-second record-button debounce; 671 starts muxing after a long
                // enough recording.
                case 670:
                    activity.canRecord = true;
                    break;
                case 671:
                    activity.finishRecording();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
