/*
 * Keeps a locally cached gift-effect configuration and drives downloads of its script and gift
 * resources. The configuration holds a version, a script URL with its MD5, and items that map
 * showtypes to MD5-named resources. getInstance loads the saved JSON config when it creates the
 * instance. requestGiftResource stores one pending listener, then either downloads missing items
 * from the cached config or first fetches the server config. applyConfig compares the fetched
 * config by version: a newer one has its script downloaded, MD5-checked and saved before items are
 * fetched. Results reach pendingCallback, which most paths clear after one call, and showtypes
 * below 2000 are treated as built in.
 */
package com.obtara.easylive.global;

import android.text.TextUtils;

import com.tortavio.blankj.utilcode.util.AppUtils;
import com.tortavio.blankj.utilcode.util.Utils;
import com.google.gson.JsonSyntaxException;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver2;
import com.obtara.easylive.storage.digest.Md5Util;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.live.LiveCocosOverlay;
import com.obtara.easylive.model.GiftHotItem;
import com.obtara.easylive.model.GiftHotUpdateConfig;
import com.obtara.easylive.net.downloader.base.DownloadListeners;
import com.obtara.easylive.net.downloader.base.DownloadManager;
import com.obtara.easylive.net.downloader.base.DownloadRequest;
import com.obtara.easylive.net.downloader.task.PlainDownloadTask;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.FileHelper;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.StorageUtils;
import com.obtara.easylive.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 礼物管理类
 */

public class GiftHotManager {
    /**
     * Created lazily by getInstance, which loads cachedConfig in the same step; the instance
     * methods read cachedConfig without a null check.
     */
    private static GiftHotManager instance = null;
    /**
     * Static and shared across calls. It is replaced only in downloadAndSaveConfig, after a newer
     * config's script passes the MD5 check (or devMode is set) and the JSON is written to disk.
     */
    private static GiftHotUpdateConfig cachedConfig = null;
    /**
     * Listener of the current requestGiftResource call. While it is non-null, further requests
     * without cancelPriorList are ignored, and most callbacks below set it back to null after
     * delivering a result.
     */
    private DownloadListeners.Listener pendingCallback;
    private static final String TAG = "";
    /**
     * Set only by debugDownloadGift and not reset anywhere here; while true, a script MD5 mismatch
     * no longer blocks saving the config.
     */
    private static boolean devMode = false;


    private GiftHotManager() {

    }

    public static GiftHotManager getInstance() {
        if (instance == null) {
            cachedConfig = loadLocalConfig();//先加载本地config
            instance = new GiftHotManager();
        }
        return instance;
    }

    /**
     * 当前配置版本对应的lua文件路径
     */
    public String getVersionFilePath() {
        return StorageUtils.getLuaFilePath(cachedConfig.getVersion());
    }

    public String getVersionDirPath() {
        return StorageUtils.getLuaFileName(cachedConfig.getVersion());
    }

    /**
     * 访问ShowType为-1的配置文件，刷新配置。
     */
    public void refreshConfig() {
        // Runs the full fetch-and-apply path with -1 as the showType to prioritise.
        fetchUpdateConfig(-1);
    }

    /**
     * 从服务器获取礼物的配置文件
     */
    private void fetchUpdateConfig(final int showType) {
        Logger.info(TAG, "getUpdateConfig 获取配置文件");
        // Sent as 1 when the app is debuggable and 0 otherwise.
        int isdev = 0;
        if (AppUtils.isAppDebug()) {
            isdev = 1;
        }

        // The request runs on the io scheduler and its results are delivered on the main thread,
        // so applyConfig and the pendingCallback handling below run there.
        ApiClient.getInstance().getPkService().getAwesomeGiftConfigs(isdev)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver2<GiftHotUpdateConfig>() {
                    @Override
                    public void onSuccess(final GiftHotUpdateConfig config) {
                        Logger.info(TAG, "getUpdateConfig 获取配置文件 succ");
                        if (EmptyUtils.isNotNull(config)) {
                            applyConfig(config, showType);
                        }
                    }


                    @Override
                    public void onFailure(Throwable t) {
                        super.onFailure(t);
                        // The listener is cleared after the report, so a later requestGiftResource
                        // can register a new one.
                        if (pendingCallback != null) {
                            pendingCallback.onProgress(5);//config文件配置请求错误
                            pendingCallback = null;
                        }
                    }
                });
    }


    /**
     * 判断礼物是否下载
     *
     * @param showType 礼物的showtype
     */
    public boolean isGiftDownloaded(int showType) {
        // Showtypes below 2000 count as present, matching isBasicGift. Otherwise the first item
        // with that showtype decides, by whether GiftHotDownloader has its MD5 cached; an unknown
        // showtype gives false.
        if (showType < 2000) {
            return true;
        }
        if (EmptyUtils.isEmpty(cachedConfig.getItems())) {
            return false;
        }
        List<GiftHotItem> cachedItems = cachedConfig.getItems();
        for (int i = 0; i < cachedItems.size(); i++) {
            GiftHotItem item = cachedItems.get(i);

            if (item.getShowtype() == showType) { //找到Showtype对应下载的zip文件
                return GiftHotDownloader.getInstance().hasCachedGift(item.getMd5());
            }
        }

        return false;
    }

    /**
     * 获取礼物文件的本地路径
     *
     * @param showType 礼物的showtype
     */
    public String getGiftFilePath(int showType) {
        // Returns "" for a basic showtype, an empty config or an unknown showtype. For a found
        // item the result is the lua directory plus the item's MD5, as in luaDir/md5.
        if (showType < 2000) {
            return "";
        }
        if (EmptyUtils.isEmpty(cachedConfig.getItems())) {
            return "";
        }
        List<GiftHotItem> cachedItems = cachedConfig.getItems();
        for (int i = 0; i < cachedItems.size(); i++) {
            GiftHotItem item = cachedItems.get(i);

            if (item.getShowtype() == showType) { //找到Showtype对应下载的zip文件
                return StorageUtils.getLuaDir() + File.separator + item.getMd5();
            }
        }

        return "";
    }

    /**
     * Unlike the two lookups above, there is no below-2000 shortcut; requestGiftResource uses this
     * check to decide whether the cached config is enough or the server config must be fetched.
     */
    private boolean hasShowType(int showType) {
        if (EmptyUtils.isEmpty(cachedConfig.getItems())) {
            return false;
        }
        List<GiftHotItem> cachedItems = cachedConfig.getItems();
        for (int i = 0; i < cachedItems.size(); i++) {
            GiftHotItem item = cachedItems.get(i);
            if (item.getShowtype() == showType) { //找到Showtype对应下载的zip文件
                return true;
            }
        }
        return false;
    }

    //判断是否是新版本
    private boolean isNewerVersion(GiftHotUpdateConfig newConfig) {
        // Only a strictly higher version counts as newer. An equal or lower version keeps the
        // cached script and only fetches the items that are missing.
        return cachedConfig.getVersion() < newConfig.getVersion();
    }

    /**
     * 应用配置
     */
    private void applyConfig(GiftHotUpdateConfig newConfig, int showType) {
        if (isNewerVersion(newConfig)) {
            downloadAndSaveConfig(newConfig, showType);
        } else {
            downloadMissingItems(newConfig, showType);
        }
    }

    /**
     * 下载并保存Lua的配置文件
     *
     * @param config
     */
    public void downloadAndSaveConfig(final GiftHotUpdateConfig config, final int showType) {
        String downUrl = config.getEffecturl();
        // The script path is keyed by the new version, so the download does not overwrite the
        // current version's file; the old file is removed only after the new config is saved.
        final String luaPath = StorageUtils.getLuaFilePath(config.getVersion());
        downloadFile(downUrl, luaPath, new DownloadListeners.Listener() {
            @Override
            public void onSuccess(Object o) {
                Logger.debug(TAG, "loadLua onSuccessResponse");
                // The MD5 is computed on the downloaded file. On a mismatch outside devMode, code
                // 10 is reported and both cachedConfig and the saved JSON stay as they were.
                String md5 = Md5Util.fileMd5(new File(luaPath));
                if (!TextUtils.equals(md5, config.getMd5()) && !devMode) {//调试模式配置文件md5可能会不正确，不影响使用
                    if (pendingCallback != null) {
                        pendingCallback.onProgress(10);
                        pendingCallback = null;
                    }
                    Logger.error(TAG, "downloadLua md5 error");
                } else {
                    // The whole new config is written to the configs JSON path, which
                    // loadLocalConfig reads when the next instance is created.
                    final String localConfigJsonStr = new com.google.gson.Gson().toJson(config);
                    boolean succ = FileHelper.writeStringToFile(localConfigJsonStr, StorageUtils.getConfigsJsonPath());
                    if (succ) {
                        Logger.info(TAG, "loadLua onSuccessResponse save succ");
                        // The old path is computed from cachedConfig before it is reassigned.
                        // Swapping these two steps would delete the file that was just downloaded.
                        FileHelper.deletePath(StorageUtils.getLuaFilePath(cachedConfig.getVersion()));//删除旧版本lua文件
                        //更新缓存的内存
                        cachedConfig = config;
                        // Continues with the new config, so items it lists that the device lacks
                        // are downloaded.
                        downloadMissingItems(cachedConfig, showType);
                    } else {
                        if (pendingCallback != null) {
                            pendingCallback.onProgress(11);
                            pendingCallback = null;
                        }
                        Logger.error(TAG, "configs save local error");
                    }

                }

            }

            @Override
            public void onProgress(int messageId) {
                if (pendingCallback != null) {
                    pendingCallback.onProgress(messageId);
                    pendingCallback = null;
                }
                Logger.error(TAG, "loadLua onErrorResponse");
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onError(int percentage) {
                Logger.info(TAG, "loadLua onDownloadProgress:" + percentage);
            }
        });
    }

    /**
     * Builds the list of items whose MD5 GiftHotDownloader has not cached, with the requested
     * showType moved to the front. It then hands that list to GiftHotDownloader together with a
     * listener that forwards to pendingCallback.
     */
    private void downloadMissingItems(final GiftHotUpdateConfig newConfig, final int showType) {
        final List<GiftHotItem> fallbackItems = new ArrayList<>();
        // A missing lua directory reports code 11, but the listener is not cleared and the method
        // carries on.
        if (StorageUtils.getLuaDir() == null && pendingCallback != null) {
            pendingCallback.onProgress(11);
        }

        //缺失的文件，直接排序到队列的最前面
        boolean containUnsend = false;
        for (final GiftHotItem item : newConfig.getItems()) {
            if (!GiftHotDownloader.getInstance().hasCachedGift(item.getMd5())) {
                if (item.getShowtype() == showType) {
                    containUnsend = true;
                    // add(0, ...) puts the requested item first; if several items share the
                    // showtype, the last one found ends up first.
                    fallbackItems.add(0, item);
                } else {
                    fallbackItems.add(item);
                }
            }
        }
        // The requested item is not among the missing ones. If the config lists it and its MD5 is
        // cached, the listener gets onSuccess(null); otherwise it gets code 9. Either way the
        // listener is cleared before the download starts, so the forwarding listener below does
        // nothing for this request.
        if (!containUnsend && pendingCallback != null) {
            //如果没有需要发送礼物的，那么我们至少应该等到发送礼物的md5下载完毕再切换
            for (final GiftHotItem item : newConfig.getItems()) {
                if (item.getShowtype() == showType && GiftHotDownloader.getInstance().hasCachedGift(item.getMd5())) {
                    StatsUtils.onEvent(Utils.getContext(), "hot_gift_download_error_sender_suppose");
                    if (pendingCallback != null) {
                        pendingCallback.onSuccess(null);
                        pendingCallback = null;
                    }
                    break;
                }
            }
            if (pendingCallback != null) {
                pendingCallback.onProgress(9);
                pendingCallback = null;
            }
        }

        // onStart, onProgress and onSuccess each forward once and then clear pendingCallback;
        // onError forwards without clearing. Because onStart clears it, events after the start are
        // not seen by that listener.
        GiftHotDownloader.getInstance().downloadGiftHotItems(showType, new DownloadListeners.Listener() {
            @Override
            public void onStart() {
                if (pendingCallback != null) {
                    pendingCallback.onStart();
                    pendingCallback = null;
                }
            }

            @Override
            public void onError(int percentage) {
                if (pendingCallback != null) {
                    pendingCallback.onError(percentage);
                }
            }

            @Override
            public void onProgress(int messageId) {
                if (pendingCallback != null) {
                    pendingCallback.onProgress(messageId);
                    pendingCallback = null;
                }
            }

            @Override
            public void onSuccess(Object o) {
                if (pendingCallback != null) {
                    pendingCallback.onSuccess(o);
                    pendingCallback = null;
                }
            }
        }, fallbackItems, new DownloadListeners.Listener() {
            // The second listener passed to downloadGiftHotItems ignores all its events.
            @Override
            public void onStart() {

            }

            @Override
            public void onError(int percentage) {

            }

            @Override
            public void onProgress(int messageId) {

            }

            @Override
            public void onSuccess(Object o) {

            }
        });
    }

    public void requestGiftResource(int showType, DownloadListeners.Listener l, boolean cancelPriorList) {
        // A pending request blocks new ones unless cancelPriorList is true; in that case the old
        // listener is dropped without being called.
        if (pendingCallback != null && !cancelPriorList) {
            return;//已经有任务在等待配置文件信息或者下载礼物
        }

        pendingCallback = l;
        // A showType already in the cached config skips the server fetch and goes straight to
        // downloading the missing items.
        if (hasShowType(showType)) {
            downloadMissingItems(cachedConfig, showType);
        } else {
            fetchUpdateConfig(showType);
        }
    }

    public void release() {
        if (pendingCallback != null) {
            pendingCallback = null;
        }
        // Cancels requests tagged with this manager through RequestManager.cancelAll, which throws
        // if called off the main thread.
        RequestManager.cancelAll(this);
    }


    /**
     * 下载一个文件
     *
     * @param url           文件下载的地址
     * @param localFileName 文件本地地址
     */
    private void downloadFile(final String url, final String localFileName, DownloadListeners.Listener l) {
        // An existing file or directory at the target is deleted recursively before the request is
        // queued with PlainDownloadTask, which reports through l.
        final File file = new File(localFileName);
        if (FileHelper.fileExists(file)) {
            FileHelper.deleteRecursively(file);
        }
        DownloadRequest requests = new DownloadRequest(PlainDownloadTask.class, url, file.getAbsolutePath(), l);
        DownloadManager.getInstance().enqueue(requests);
    }

    /**
     * 读取本地保存的礼物配置
     */
    private static GiftHotUpdateConfig loadLocalConfig() {

        // A missing file, empty content or JSON that Gson rejects each give a freshly constructed
        // GiftHotUpdateConfig instead of an exception.
        File userDir = new File(StorageUtils.getConfigsJsonPath());
        if (FileHelper.fileExists(userDir)) {
            String localFileDirContents = StorageUtils.readText(userDir);
            if (CommonUtil.isEmpty(localFileDirContents)) { //文件没有内容
                return new GiftHotUpdateConfig();
            } else {
                try {
                    return new com.google.gson.Gson().fromJson(localFileDirContents, GiftHotUpdateConfig.class);
                } catch (JsonSyntaxException e) {
                    return new GiftHotUpdateConfig();
                }
            }
        } else { //File no Exist
            return new GiftHotUpdateConfig();
        }
    }

    public static final void debugDownloadGift(String downloadUrl, final int showType, LiveCocosOverlay room) {
        // Set first so that the MD5 comparison in downloadAndSaveConfig cannot block saving this
        // hand-built config.
        devMode = true;

        GiftHotUpdateConfig newconfig = new GiftHotUpdateConfig();
        newconfig.setEffecturl(downloadUrl);
        newconfig.setMd5("dancelion");
        // The int cast truncates the millisecond clock. Math.abs makes the result non-negative
        // except for Integer.MIN_VALUE, which stays negative.
        newconfig.setVersion(Math.abs((int) System.currentTimeMillis()));

        final List<GiftHotItem> configItems = new ArrayList<>();
        final String md5 = newconfig.getMd5();
        // A one-item JSON is parsed into a GiftHotItem whose MD5 is the same fixed string set on
        // the config.
        final String configJsonStr = "{\"showtype\":" + showType + ",\"md5\":\"" + md5 + "\",\"isneedsenderheadphoto\":0,\"itemid\":1544510673}";
        GiftHotItem giftHotItem = new com.google.gson.Gson().fromJson(configJsonStr, GiftHotItem.class);
        giftHotItem.setShowtype(showType);

        configItems.add(giftHotItem);
        newconfig.setItems(configItems);

        Logger.error("hot lua download version:" + newconfig.getVersion() + "" + newconfig.getEffecturl());

        // Runs the normal download-and-save path with -1 as the requested showType.
        getInstance().downloadAndSaveConfig(newconfig, -1);

        // After a fixed 2-second delay the room reloads its script on the main thread, whether or
        // not the download has finished.
        Observable.timer(2, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Long aLong) {

                        ToastUtil.showShortToast("");
                        room.loadScript();
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });

    }

    public boolean isBasicGift(int showType) {
        // Uses the same 2000 threshold as isGiftDownloaded and getGiftFilePath.
        return showType < 2000;
    }
}
