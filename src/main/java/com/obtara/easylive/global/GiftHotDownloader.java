/*
 * Downloads a batch of gift zip packages in parallel and reports their progress to listeners. Each
 * item becomes an Observable that enqueues an UnzipTask request on an io thread and completes when
 * that download succeeds or fails. These are merged so that a finish listener fires once every
 * item has completed. The showType and listener of the latest downloadGiftHotItems call sit in
 * shared fields, and only items whose showtype matches get immediate priority and have their
 * events forwarded. hasCachedGift checks the same Lua storage directory for an unpacked gift
 * folder.
 */
package com.obtara.easylive.global;

import com.obtara.easylive.model.GiftHotItem;
import com.obtara.easylive.net.downloader.base.DownloadListeners;
import com.obtara.easylive.net.downloader.base.DownloadManager;
import com.obtara.easylive.net.downloader.base.DownloadRequest;
import com.obtara.easylive.net.downloader.task.UnzipTask;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.StorageUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 直播间礼物下载类
 */

public class GiftHotDownloader {
    /**
     * Created lazily by getInstance; every caller shares the two fields below.
     */
    private static GiftHotDownloader INSTANCE = null;

    /**
     * Read inside the download callbacks when they fire, not when requests are made, so a later
     * call with another showType changes which in-flight items report to the listener.
     */
    private int showType;
    /**
     * Replaced on each downloadGiftHotItems call, so batches still running report to the newest
     * listener.
     */
    private DownloadListeners.Listener callback;

    public static GiftHotDownloader getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new GiftHotDownloader();
        }
        return INSTANCE;
    }

    private GiftHotDownloader() {
    }

    /**
     * 多线程下载资源
     *
     * @param items    资源列表ListItems
     * @param listener 下载监听ProgressListener
     */
    public void downloadGiftHotItems(int showType, final DownloadListeners.Listener listener, List<GiftHotItem> items, final DownloadListeners.Listener finishListener) {
        this.showType = showType;
        this.callback = listener;
        // One Flowable per item; merge subscribes to them concurrently, so the order in which
        // downloads finish decides the order of events.
        final List<Flowable<Integer>> list = new ArrayList<>();
        for (final GiftHotItem item : items) {
            list.add(downloadGiftZip(item).toFlowable(BackpressureStrategy.DROP));
        }
        Flowable.merge(list).observeOn(AndroidSchedulers.mainThread()).onBackpressureDrop().subscribe(new Subscriber<Integer>() {
            @Override
            public void onSubscribe(Subscription s) {
            }

            @Override
            public void onNext(Integer size) {
                onItem(size);
            }

            @Override
            public void onError(Throwable t) {
            }

            // Runs only after every merged item Observable has completed, so an item whose
            // download never calls back keeps it from firing; with an empty item list it fires
            // right away.
            @Override
            public void onComplete() {
                if (finishListener != null) {
                    finishListener.onSuccess(null);
                }
            }

            void onItem(Integer size) {
            }
        });
    }

    /**
     * 根据md5下载礼物压缩包
     *
     * @param item
     */
    private Observable<Integer> downloadGiftZip(final GiftHotItem item) {
        // The zip is named by the item's md5, so an md5 of "abc" gives "<lua dir>/abc.zip".
        final String zipPath = StorageUtils.getLuaDir() + File.separator + item.getMd5() + ".zip";
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> e) {
                DownloadRequest request = new DownloadRequest(UnzipTask.class, item.getZipurl(), zipPath, item, new DownloadListeners.Listener() {
                    @Override
                    public void onSuccess(Object o) {
                        boolean isCurrent = item.getShowtype() == showType;
                        if (isCurrent && callback != null) {
                            callback.onSuccess(o);
                        }
                        // Completing here is what lets the merged stream finish. onError below also
                        // completes the stream, without a value, so a failed item does not keep
                        // finishListener from firing.
                        e.onNext(100);
                        e.onComplete();
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(int value) {
                        boolean isCurrent = item.getShowtype() == showType;
                        if (isCurrent && callback != null) {
                            callback.onProgress(value);
                        }
                    }

                    @Override
                    public void onError(int code) {
                        boolean isCurrent = item.getShowtype() == showType;
                        if (isCurrent && callback != null) {
                            callback.onError(code);
                        }
                        e.onComplete();
                    }
                });
                // Items of the current showType jump the queue with IMMEDIATE priority; all others
                // wait as NORMAL.
                if (item.getShowtype() == showType) {
                    request.setPriority(DownloadRequest.Priority.IMMEDIATE);
                } else {
                    request.setPriority(DownloadRequest.Priority.NORMAL);
                }
                // Runs on an io thread because of the subscribeOn below; the emitter is finished
                // later from the listener callbacks.
                DownloadManager.getInstance().enqueue(request);

            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Returns true only when the Lua directory holds an entry named exactly togiftid that is a
     * directory with at least one entry. A matching plain file or empty directory is deleted and
     * false is returned, so a later download can recreate it; no match, or an unlistable
     * directory, also gives false.
     */
    public boolean hasCachedGift(String togiftid) {
        File dir = new File(StorageUtils.getLuaDir());
        String[] files = dir.list();
        boolean hasDir = false;
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (togiftid.equals(files[i])) {
                    File file = new File(dir.getAbsolutePath() + File.separator + togiftid);
                    if (file.isDirectory() && EmptyUtils.isNotEmpty(file.list()) && file.list().length > 0) {
                        hasDir = true;
                    } else {
                        file.delete();
                    }
                    break;
                }
            }
        }
        return hasDir;
    }
}
