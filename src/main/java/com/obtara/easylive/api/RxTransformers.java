package com.obtara.easylive.api;

import com.trello.rxlifecycle2.LifecycleProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Transformers for the Retrofit/Rx calls: the work runs on the io scheduler, the results arrive on
 * the main thread, and the stream ends with the lifecycle of the given activity or fragment (so no
 * result reaches a screen that is gone). The names differ by call site only; they all do this.
 *
 * bindToLifecycle, bindLifecycle, applyLifecycle and bindTag are called both on plain streams
 * (e.g. {@code <Long>} on a timer) and on Retrofit streams where the type argument names the data
 * inside the envelope ({@code <BaseCommonResponse>} on {@code RetrofitResponse<BaseCommonResponse>},
 * {@code <List<SimpleUserInfo>>} on {@code NewResponse<...>}). One generic signature can't fit both,
 * so these four return the raw transformer: items pass through unchanged whatever their type.
 */
public class RxTransformers {

    private static <T> ObservableTransformer<T, T> lifecycle(final LifecycleProvider<?> provider) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(provider.<T>bindToLifecycle());
            }
        };
    }

    public static <T> ObservableTransformer<T, T> applySchedulers(LifecycleProvider<?> provider) {
        return lifecycle(provider);
    }

    @SuppressWarnings("rawtypes")
    public static <T> ObservableTransformer applyLifecycle(LifecycleProvider<?> provider) {
        return RxTransformers.<Object>lifecycle(provider);
    }

    public static <T> ObservableTransformer<T, T> applyWithTag(LifecycleProvider<?> provider) {
        return lifecycle(provider);
    }

    public static <T> ObservableTransformer<T, T> bind(LifecycleProvider<?> provider) {
        return lifecycle(provider);
    }

    @SuppressWarnings("rawtypes")
    public static <T> ObservableTransformer bindLifecycle(LifecycleProvider<?> provider) {
        return RxTransformers.<Object>lifecycle(provider);
    }

    @SuppressWarnings("rawtypes")
    public static <T> ObservableTransformer bindToLifecycle(LifecycleProvider<?> provider) {
        return RxTransformers.<Object>lifecycle(provider);
    }

    @SuppressWarnings("rawtypes")
    public static <T> ObservableTransformer bindTag(LifecycleProvider<?> provider) {
        return RxTransformers.<Object>lifecycle(provider);
    }

    public static <T> ObservableTransformer<T, T> bindToActivity(LifecycleProvider<?> provider) {
        return lifecycle(provider);
    }

    public static <T> ObservableTransformer<T, T> bindToFragment(LifecycleProvider<?> provider) {
        return lifecycle(provider);
    }

    public static <T> ObservableTransformer<T, T> forActivity(LifecycleProvider<?> provider) {
        return lifecycle(provider);
    }

    public static <T> ObservableTransformer<T, T> transformer(LifecycleProvider<?> provider) {
        return lifecycle(provider);
    }
}
