/*
 * Preloads a batch of remote files and images and reports their progress to one subscriber. Each
 * non-empty file URL becomes a download that saves into the gift directory under the MD5 hex of
 * the URL, and each image URL becomes a circle-bitmap load that passes the bitmap to the optional
 * listener and emits 100. All sources are merged with mergeDelayError, observed on the main thread
 * and forwarded to the caller's Subscriber, so an error arrives only after the other items have
 * ended.
 */
package com.obtara.easylive.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.obtara.easylive.net.downloader.base.DownloadListeners;
import com.obtara.easylive.net.downloader.base.DownloadManager;
import com.obtara.easylive.net.downloader.base.DownloadRequest;
import com.obtara.easylive.net.downloader.task.PlainDownloadTask;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.StorageUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class ResourcePreloader {
    private static final String TAG = "a";

    /**
     * Eagerly created single instance.
     */
    private static ResourcePreloader INSTANCE = new ResourcePreloader();

    private ResourcePreloader() {

    }

    public static ResourcePreloader getInstance() {
        return INSTANCE;
    }


    /**
     * Called once per successfully loaded image, just before that image emits 100.
     */
    public interface ImageLoadListener {
        void onImageLoaded(String url, Bitmap bitmap);
    }

    /**
     * Null arrays are skipped, and empty file URLs are skipped but image URLs are not. Values are
     * per-item progress, not an overall total: two images give two 100s with no item identity.
     * With no items at all, the merge completes at once.
     */
    public void preload(final Context context, String[] networkUrls, String[] imageUrls,
                        final ImageLoadListener listener, final Subscriber<Integer> subscriber) {
        List<Flowable<Integer>> FlowableList = new ArrayList<>();

        if (EmptyUtils.isNotNull(networkUrls)) {
            for (String url : networkUrls) {
                if (CommonUtil.isNotEmpty(url)) {
                    // Naming the file by the URL's MD5 hex maps the same URL to the same path on
                    // every call.
                    String fileName = StorageUtils.md5Hex(url);
                    String giftRootDir = StorageUtils.getGiftDir();
                    File localFile = new File(giftRootDir, fileName);
                    FlowableList.add(downloadFile(url, localFile.getAbsolutePath()));
                }
            }
        }

        if (EmptyUtils.isNotNull(imageUrls) && imageUrls.length != 0) {
            for (final String url : imageUrls) {
                FlowableList.add(Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                        ImageManager.loadCircleBitmap(context, url, new SimpleTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                onBitmapLoaded(resource, transition);
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                // The error message is the failing URL; if several items fail,
                                // mergeDelayError reports them together once all sources have
                                // ended.
                                emitter.onError(new RuntimeException(url));
                            }

                            public void onBitmapLoaded(Bitmap glideResource, Transition<? super Bitmap> transition) {
                                if (listener != null) {
                                    listener.onImageLoaded(url, glideResource);
                                }
                                emitter.onNext(100);
                                emitter.onComplete();
                            }
                        });
                    }
                }).toFlowable(BackpressureStrategy.DROP));
            }
        }

        subscribeProgress(FlowableList, subscriber);
    }

    /**
     * Demand comes only from the caller calling request on the Subscription passed to its
     * onSubscribe. Without requests, onBackpressureDrop discards progress values, while completion
     * and errors still arrive. A null subscriber receives nothing.
     */
    private void subscribeProgress(List<Flowable<Integer>> observables, final Subscriber<Integer> subscriber) {

        Flowable.mergeDelayError(observables)
                .observeOn(AndroidSchedulers.mainThread())
                .onBackpressureDrop()
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        if (subscriber != null) {
                            subscriber.onSubscribe(s);
                        }
                    }

                    @Override
                    public void onNext(Integer integer) {
                        forwardProgress(integer);
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (subscriber != null) {
                            subscriber.onError(t);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (subscriber != null) {
                            subscriber.onComplete();
                        }
                    }

                    public void forwardProgress(Integer integer) {
                        if (subscriber != null) {
                            subscriber.onNext(integer);
                        }
                    }
                });
    }

    /**
     * Enqueues a new download each time the Flowable is subscribed. Listener progress values pass
     * through unchanged, success emits 100 then completes, and an error carries the URL; onStart
     * emits nothing.
     */
    private Flowable<Integer> downloadFile(final String url, String path) {
        return Flowable.create(new FlowableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final FlowableEmitter<Integer> e) throws Exception {
                DownloadRequest request = new DownloadRequest(PlainDownloadTask.class, url, path, new DownloadListeners.Listener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(Object o) {
                        e.onNext(100);
                        e.onComplete();
                    }

                    @Override
                    public void onError(int i) {
                        e.onError(new RuntimeException(url));
                    }

                    @Override
                    public void onProgress(int i) {
                        e.onNext(i);
                    }
                });

                DownloadManager.getInstance().enqueue(request);
            }
        }, BackpressureStrategy.DROP);
    }
}
