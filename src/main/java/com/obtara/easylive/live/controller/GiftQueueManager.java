/*
 * Plays gift effects one at a time on a PublishStudio by pointing its face-detect config at a
 * downloaded resource folder for a set duration. A gift whose resource is missing goes through
 * downloadGift, and its callback enqueues the gift and calls playNextGift once the download
 * succeeds. playNextGift polls the shared queue, looks up the gift's folder and duration in a JSON
 * config loaded from storage, and starts a countdown. The playing flag blocks overlapping plays;
 * when the countdown ends, the display is cleared and the next gift plays, or the fallback text is
 * shown if the queue is empty.
 */
package com.obtara.easylive.live.controller;

import android.os.CountDownTimer;

import com.google.gson.Gson;
import com.obtara.easylive.global.GiftHotManager;
import com.obtara.easylive.live.publisher.component.PublishStudio;
import com.obtara.easylive.model.EasyLiveMessageGift;
import com.obtara.easylive.model.GiftHotItem;
import com.obtara.easylive.model.GiftHotUpdateConfig;
import com.obtara.easylive.net.downloader.base.AbstractDownloadListener;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.FileHelper;
import com.obtara.easylive.utils.StorageUtils;

import java.io.File;
import java.util.concurrent.BlockingQueue;

/**
 * 礼物播放队列控制
 */
public class GiftQueueManager {

    private PublishStudio view;
    /**
     * Queue supplied by the caller; add throws if a bounded queue is full, and poll returns null
     * when it is empty.
     */
    private BlockingQueue<EasyLiveMessageGift> giftQueue;
    private boolean playing = false;
    private GiftCountDownTimer timer;
    //礼物持续时间
    private int durationSeconds;
    private String fallbackText;

    /**
     * Loaded lazily by playNextGift while it is still null, then reused for later gifts.
     */
    private GiftHotUpdateConfig giftConfig;

    public GiftQueueManager(PublishStudio view, BlockingQueue<EasyLiveMessageGift> giftQueue) {
        this.view = view;
        this.giftQueue = giftQueue;
    }

    /**
     * 设置播放队列里礼物播放完毕后回显的内容
     */
    public void setFallbackText(String text) {
        fallbackText = text;
    }

    /**
     * 判断当前礼物是否已经下载
     */
    public boolean canPlayGift(EasyLiveMessageGift gift) {
        return GiftHotManager.getInstance().isGiftDownloaded(gift.getShowtype());
    }

    /**
     * 下载缺失的礼物
     */
    public void downloadGift(EasyLiveMessageGift gift) {
        GiftDownloadCallback giftDownloadCallback = new GiftDownloadCallback(gift);
        GiftHotManager.getInstance().requestGiftResource(gift.getShowtype(), giftDownloadCallback, false);
    }

    public boolean enqueueGift(EasyLiveMessageGift gift) {
        return giftQueue.add(gift);
    }

    public void playNextGift() {
        // Does nothing while a gift is playing; the timer's onFinish starts the next one instead.
        if (giftQueue.size() > 0 && !playing) {
            // The gift leaves the queue before the config is checked, so if the config is null the
            // gift is dropped without playing.
            EasyLiveMessageGift gift = pollGift();
            if (giftConfig == null) {
                giftConfig = loadConfig();
            }
            if (EmptyUtils.isNotNull(giftConfig)) {
                // Also sets durationSeconds as a side effect, and the timer below uses that value.
                String path = resolveGiftPath(giftConfig, gift);
                // A gift with no usable config item is skipped, moving on to the next queued gift
                // or to the fallback text.
                if (path == null) {
                    playNextOrFallback();
                    return;
                }
                if (view != null) {
                    view.setFaceDetectConfig(path + "/");
                }
                // Cancels any leftover timer so that only one countdown can finish and advance the
                // queue.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                // A duration of 8 gives an 8000 ms countdown ticking every 100 ms.
                timer = new GiftCountDownTimer(durationSeconds * 1000, 100);
                playing = true;
                timer.start();
            }
        }
    }

    public EasyLiveMessageGift pollGift() {
        return giftQueue.poll();
    }

    private String resolveGiftPath(GiftHotUpdateConfig config, EasyLiveMessageGift gift) {
        String path = "";
        // Linear scan by showtype; the first match wins and later items with the same showtype are
        // ignored.
        for (GiftHotItem item : config.getItems()) {
            if (item.getShowtype() == gift.getShowtype()) {
                path = item.getMd5();
                durationSeconds = item.getDuration();
                break;
            }
        }
        // No match (path still empty) or a null md5 yields null.
        if (path == null || path.isEmpty()) {
            return null;
        }
        // The item's md5 value names the gift's folder under the Lua directory.
        return StorageUtils.getLuaDir() + File.separator + path;
    }

    /**
     * A missing or empty file yields an empty config object instead of null.
     */
    private static GiftHotUpdateConfig loadConfig() {
        File config = new File(StorageUtils.getConfigsJsonPath());
        String jsonString;
        if (FileHelper.fileExists(config)) {
            jsonString = StorageUtils.readText(config);
            if (CommonUtil.isEmpty(jsonString)) {
                return new GiftHotUpdateConfig();
            }
            return new Gson().fromJson(jsonString, GiftHotUpdateConfig.class);
        }
        return new GiftHotUpdateConfig();
    }

    private void clearDisplay() {
        if (view != null) {
            view.setFaceDetectConfig("");
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    class GiftCountDownTimer extends CountDownTimer {

        GiftCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            playing = true;
        }

        @Override
        public void onFinish() {
            // Clears playing before advancing, so that playNextGift accepts the next gift.
            playing = false;
            clearDisplay();
            playNextOrFallback();
        }
    }

    private void playNextOrFallback() {
        if (giftQueue.size() > 0) {
            playNextGift();
        } else if (view != null) {
            // Shows whatever fallback text was set, which is null if setFallbackText was never
            // called.
            view.setFaceDetectConfig(fallbackText);
        }
    }

    /**
     * 下载礼物文件回调
     */
    private class GiftDownloadCallback extends AbstractDownloadListener {
        private EasyLiveMessageGift gift;

        private GiftDownloadCallback(EasyLiveMessageGift gift) {
            this.gift = gift;
        }

        @Override
        public void onSuccess(Object o) {
            super.onSuccess(o);
            enqueueGift(gift);
            playNextGift();
        }

        @Override
        public void onProgress(int progress) {
            super.onProgress(progress);
        }
    }
}
