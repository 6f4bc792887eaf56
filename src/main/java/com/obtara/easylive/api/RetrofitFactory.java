/*
 * Builds Retrofit clients on top of OkGo's OkHttpClient, with RxJava2 call adapters and Gson
 * conversion. createRetrofit adds a disk cache, a 15-second connect timeout, the legacy signer and
 * a filter that watches replies for an invalid-token error. createRetrofitWithoutCache uses
 * SignInterceptor and sets no cache, timeout or token filter itself. Both clear the inherited
 * interceptors, then add the path, user-info, cache, signing and logging interceptors in that
 * order.
 */
package com.obtara.easylive.api;

import com.tortavio.blankj.utilcode.util.AppUtils;
import com.obtara.easylive.model.MessageEvent;
import com.obtara.easylive.net.okhttp.LegacySignInterceptor;
import com.obtara.easylive.net.okhttp.SignInterceptor;
import com.obtara.easylive.utils.AppContextHolder;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitFactory {
    public static Retrofit createRetrofit(String baseUrl) {
        OkHttpClient.Builder okHttpClientBuilder = com.lzy.okgo.OkGo.getInstance().getOkHttpClient().newBuilder();
        //okhttp 带缓存的配置
        File cacheFile = new File(AppContextHolder.getContext().getCacheDir(), "tortavio_retrofit");
        // 1024 * 1024 * 100 = 104,857,600 bytes, the 100 MB cap that OkHttp's cache evicts down
        // to.
        Cache cache = new Cache(cacheFile, 1024 * 1024 * 100); //100Mb
        okHttpClientBuilder.cache(cache);
        okHttpClientBuilder.connectTimeout(15, TimeUnit.SECONDS);

        // Drops the application interceptors copied from OkGo's client, so only the ones added
        // below run; network interceptors are left as they were.
        okHttpClientBuilder.interceptors().clear();
        //retrofit的日志打印 拦截器
        RetrofitHttpLoggingInterceptor interceptor = new RetrofitHttpLoggingInterceptor("Retro");
        interceptor.setPrintLevel(AppUtils.isAppDebug() ? RetrofitHttpLoggingInterceptor.Level.BODY : RetrofitHttpLoggingInterceptor.Level.NONE);
        interceptor.setColorLevel(Level.INFO);
        com.lzy.okgo.utils.OkLogger.debug(AppUtils.isAppDebug());

        // Application interceptors run in the order they are added. The request passes path, user
        // info, cache and signing before logging, and the token filter sits innermost, seeing the
        // raw reply first.
        okHttpClientBuilder.addInterceptor(new PhpPathInterceptor()).
                addInterceptor(new UserInfoInterceptor()).
                addInterceptor(new CacheInterceptor()).
                addInterceptor(new LegacySignInterceptor()).
                addInterceptor(interceptor).
                //下面为了过滤token错误的情况
                        addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                // A response body can be read only once. It is read into a string, checked, and
                // then wrapped in a new ResponseBody with the same content type so Gson can still
                // parse it.
                String string = originalResponse.body().string();
                if (string.contains("{\"result\":\"\",\"errorcode\":\"ACCESS_TOKEN_INVALID\"}")) {
                    // The event carries the request's "ac" query parameter, so a listener can tell
                    // which action met the invalid token.
                    EventBus.getDefault().post(new MessageEvent("com.obtara.easylive.InvalidToken", "ac=" + originalResponse.request().url().queryParameter("ac")));
                }
                // 响应体已被读取，需要重新构建
                ResponseBody body = ResponseBody.create(originalResponse.body().contentType(), string);
                return originalResponse.newBuilder().body(body).build();
            }
        });

        return new Retrofit.Builder().
                addCallAdapterFactory(RxJava2CallAdapterFactory.create()).
                addConverterFactory(GsonConverterFactory.create()).
                client(okHttpClientBuilder.build()).
                baseUrl(baseUrl).
                build();
    }

    /*不带缓存*/
    public static Retrofit createRetrofitWithoutCache(String baseUrl) {
        OkHttpClient.Builder okHttpClientBuilder = com.lzy.okgo.OkGo.getInstance().getOkHttpClient().newBuilder();

        // As above, only the interceptors added here run; this variant signs with SignInterceptor
        // instead of LegacySignInterceptor.
        okHttpClientBuilder.interceptors().clear();
        //retrofit的日志打印 拦截器
        RetrofitHttpLoggingInterceptor interceptor = new RetrofitHttpLoggingInterceptor("Retro");
        interceptor.setPrintLevel(AppUtils.isAppDebug() ? RetrofitHttpLoggingInterceptor.Level.BODY : RetrofitHttpLoggingInterceptor.Level.NONE);
        interceptor.setColorLevel(Level.INFO);
        com.lzy.okgo.utils.OkLogger.debug(AppUtils.isAppDebug());

        okHttpClientBuilder.addInterceptor(new PhpPathInterceptor()).
                addInterceptor(new UserInfoInterceptor()).
                addInterceptor(new CacheInterceptor()).
                addInterceptor(new SignInterceptor()).
                addInterceptor(interceptor);

        return new Retrofit.Builder().
                addCallAdapterFactory(RxJava2CallAdapterFactory.create()).
                addConverterFactory(GsonConverterFactory.create()).
                client(okHttpClientBuilder.build()).
                baseUrl(baseUrl).
                build();
    }

}
