/*
 * Gives Weex script two HTTP calls that answer through callbacks. Both parse a WXRequestOption
 * JSON string, join host and api into the URL, send the param map with a cache mode and max age,
 * and bind the request to the hosting activity's lifecycle. fetch returns the raw JSON body, or an
 * old-style envelope on failure. fetchRequest wraps success in a NewResponse with code 0 and
 * reports business errors and failures with their codes. Every subscription goes into one
 * CompositeDisposable, which is cleared when the activity is created and disposed when it is
 * destroyed.
 */
package com.obtara.easylive.weex.module;

import com.alibaba.fastjson.JSON;
import com.tortavio.weex.models.WXRequestOption;
import com.tortavio.weex.util.WeexUtil;
import com.google.gson.JsonObject;
import com.lzy.okgo.cache.CacheMode;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.obtara.easylive.api.ApiObserver;
import com.obtara.easylive.api.DynamicUrlApi;
import com.obtara.easylive.api.NewResponse;
import com.obtara.easylive.api.RetrofitFactory;
import com.obtara.easylive.api.RetrofitResponse;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class WXRequestModule extends WXModule {
    private static final String TAG = "WXRequestModule";

	/**
	 * Each API is built lazily from the host of its first call and then reused, so later calls
	 * keep the instance built for that first host.
	 */
	private DynamicUrlApi wxRequestApi;
	private DynamicUrlApi wxRequestApiNew;
	private CompositeDisposable disposables = new CompositeDisposable();

	/**
	 * No separator is added, so the slash has to be in host or api, e.g. host ending in "/" plus
	 * "list" gives "…/list".
	 */
	private String getUrlBuilder(String host, String path) {
		return host + path;
	}

	/**
	 * 拉取json数据
	 */
	@JSMethod(uiThread = false)
	public void fetch(String requestOption, final JSCallback callback) {
		// An empty option string returns without invoking the callback.
		if (CommonUtil.isEmpty(requestOption)) {
			return;
		}
		WXRequestOption option = WeexUtil.parseModelJson(requestOption, WXRequestOption.class);
		// fetch tolerates an option that fails to parse: host and api become null, params empty
		// and maxAge 0.
		final String host = option != null ? option.getHost() : null;
		final String api = option != null ? option.getApi() : null;
		if (wxRequestApi == null) {
			wxRequestApi = RetrofitFactory.createRetrofit(host).create(DynamicUrlApi.class);
		}
		String url = getUrlBuilder(host, api);
		Map<String, String> formDataParam = option != null ? option.getParamMap() : null;
		if (formDataParam == null) {
			formDataParam = new HashMap<>();
		}

		int maxAge = (option != null ? option.getMaxAge() : 0);
		// maxAge 0 means NO_CACHE; e.g. maxAge 60 selects IF_NONE_CACHE_REQUEST and passes 60000.
		CacheMode cacheMode = maxAge == 0 ? CacheMode.NO_CACHE : CacheMode.IF_NONE_CACHE_REQUEST;

		// The cast requires the Weex instance context to be an RxAppCompatActivity; any other
		// context throws a ClassCastException here.
		wxRequestApi.getJsonResponse(url, formDataParam, cacheMode.name(), maxAge * 1000)
				.compose(RxTransformers.bindLifecycle((RxAppCompatActivity) mWXSDKInstance.getContext()))
				.subscribe(new Observer<JsonObject>() {

					@Override
					public void onSubscribe(Disposable d) {
						// Every subscription is kept so that onActivityDestroy can cancel it.
						disposables.add(d);
					}

					@Override
					public void onNext(JsonObject jsonObject) {
						handleJson(jsonObject);
					}

					public void handleJson(JsonObject jsonObject) {
						// A null body invokes nothing.
						if (EmptyUtils.isNotNull(jsonObject)) {
							Object returnData = JSON.parse(jsonObject.toString());
							callback.invoke(returnData);
						}
					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
						ToastUtil.showShortToast(e.getMessage());
						// The page hears of the failure in the old envelope: an errorcode other than "ok".
						RetrofitResponse<Object> failure = new RetrofitResponse<>();
						// String.valueOf turns a null message into "null" rather than leaving
						// errorcode null.
						failure.errorcode = String.valueOf(e.getMessage());
						callback.invoke(JSON.toJSON(failure));
					}

					@Override
					public void onComplete() {

					}
				});
	}


	/**
	 * 拉取json数据
	 */
	@JSMethod(uiThread = false)
	public void fetchRequest(String requestOption, final JSCallback callback) {
		// Unlike fetch, this returns silently without a context or when the option fails to parse.
		if (mWXSDKInstance.getContext() == null) {
			return;
		}

		if(CommonUtil.isEmpty(requestOption)){
			return;
		}

		WXRequestOption option = WeexUtil.parseModelJson(requestOption, WXRequestOption.class);
		if (option == null) {
			return;
		}
		String host = option.getHost();
		String api = option.getApi();
		if (wxRequestApiNew == null) {
			// A separate instance from fetch's, built without a cache.
			wxRequestApiNew = RetrofitFactory.createRetrofitWithoutCache(host).create(DynamicUrlApi.class);
		}
		String url = getUrlBuilder(host, api);
		Map<String, String> formDataParam = option.getParamMap();
		if (formDataParam == null) {
			formDataParam = new HashMap<>();
		}

		int maxAge = option.getMaxAge();
		CacheMode cacheMode = maxAge == 0 ? CacheMode.NO_CACHE : CacheMode.IF_NONE_CACHE_REQUEST;
		// The request is subscribed on the IO scheduler; fetch sets no scheduler.
		wxRequestApiNew.getNewResponse(url, formDataParam, cacheMode.name(), maxAge * 1000)
				.subscribeOn(Schedulers.io())
				.compose(RxTransformers.bindLifecycle((RxAppCompatActivity) mWXSDKInstance.getContext()))
				.subscribe(new ApiObserver<Object>() {

					@Override
					protected void onSuccess(Object data) {
						// The success envelope matches the shape the page reads server errors in:
						// code 0, empty msg, and the payload as data.
						NewResponse responseNew = new NewResponse();
						responseNew.msg = "";
						responseNew.code = 0;
						responseNew.data = data;

						Object returnData = JSON.toJSON(responseNew);
						callback.invoke(returnData);
					}

					@Override
					protected boolean handleBusinessError(NewResponse<Object> newResponse) {
						// The page gets the server's own response first, then the base class
						// decides whether the error counts as handled.
						callback.invoke(JSON.toJSON(newResponse));
						return super.handleBusinessError(newResponse);
					}

					@Override
					protected boolean isHandledError(Throwable e) {
						// A failed request reaches the page as a nonzero code, as the server's errors do.
						NewResponse failure = new NewResponse();
						// A local failure carries code -1, with the exception message as msg.
						failure.code = -1;
						failure.msg = String.valueOf(e.getMessage());
						callback.invoke(JSON.toJSON(failure));
						return super.isHandledError(e);
					}
				});
	}


	@Override
	public void onActivityCreate() {
		super.onActivityCreate();
		// clear cancels leftovers but keeps the container usable for new requests.
		disposables.clear();
	}

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		if (EmptyUtils.isNotNull(disposables)) {
			// After dispose the container disposes anything added to it at once, so later requests
			// through this module are cancelled as they subscribe.
			disposables.dispose();
		}
	}


}
