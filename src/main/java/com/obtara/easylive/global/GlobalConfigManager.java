/*
 * Keeps the app-wide server and activity configuration in one shared instance and tells registered
 * listeners whenever either one is replaced. initDefaults registers a listener and installs
 * built-in defaults at once. Then, on a background thread, it swaps in the copy cached for the
 * current user unless a newer config has already arrived. fetchServerConfig asks the server for a
 * fresh config, caches it to the same per-user file, installs it, runs the caller's callback,
 * refreshes the splash-screen settings and posts an EventBus event. Activity configs follow the
 * same listener path without a file cache.
 */
package com.obtara.easylive.global;

import android.text.TextUtils;

import com.tortavio.blankj.utilcode.util.SPUtils;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.model.ActivityConfigs;
import com.obtara.easylive.model.ForceliveEntity;
import com.obtara.easylive.model.MessageEvent;
import com.obtara.easylive.model.ServerConfig;
import com.obtara.easylive.model.SplashSreenPic;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.filedownload.DownloadCallback;
import com.obtara.easylive.net.filedownload.FileDownloader;
import com.obtara.easylive.utils.AppContextHolder;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.SerializableUtils;
import com.obtara.easylive.utils.StorageUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

/**
 * 用于管理全局配置的参数<br>
 * {@link #initDefaults(ConfigListener)}初始化一些默认的配置<br>
 * {@link #fetchServerConfig(Callable)}获取服务器上面的最新配置，相应信息可以{@link #getServerConfig()}和{@link #getActivityConfigs()}获得<br>
 */

public class GlobalConfigManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static GlobalConfigManager INSTANCE = new GlobalConfigManager();

    /**
     * Volatile because it is written on background threads and read from any thread; every write
     * goes through updateServerConfig under this object's lock.
     */
    private volatile ServerConfig serverConfig;
    private ActivityConfigs activityConfigs;
    /**
     * Captured as text by fetchServerConfig and used by recordForceLiveCount as the name of the
     * per-user preferences; null until the first fetch.
     */
    private String userId;

    private GlobalConfigManager() {
    }

    public static GlobalConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * 获取服务器定义的某些开关功能配置
     */
    public ServerConfig getServerConfig() {
        return serverConfig;
    }

    public ActivityConfigs getActivityConfigs() {
        return activityConfigs;
    }

    public interface ConfigListener {
        void onServerConfigChanged(ServerConfig serverConfig);
        void onActivityConfigsChanged(ActivityConfigs activityConfigs);
    }

    /**
     * This class has no way to remove a listener, and the HashSet ignores one equal to a listener
     * already added.
     */
    Set<ConfigListener> listeners = new HashSet<>();

    public void addListener(ConfigListener listener) {
        listeners.add(listener);
    }

    /**
     * 从服务器拉取最新的配置
     */
    public void fetchServerConfig(final Callable<Void> callback) {
        // The user id and cache file are fixed before the request, so the result is cached under
        // the user who asked for it.
        userId = String.valueOf(UserSession.getUserInfo().getUserId());
        final File configFile = StorageUtils.getInitConfigFile(UserSession.getUserInfo().getUserId());
        ApiClient.getInstance().getUserApi().getServerConfigs(AppContextHolder.getContext(), new ApiResponseListener<ServerConfig>() {
            @Override
            public void handleResult(ServerConfig obj, VolleyError error) {

                // The response is handled on a new thread, which keeps the file write off the
                // thread that delivers it. A null config is dropped: nothing is saved, installed
                // or posted, and the callback is not called.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        if (obj != null) {

                            SerializableUtils.saveObject(obj,configFile);

                            updateServerConfig(obj);

                            SerializableUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (callback != null) {
                                            callback.call();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });


                            // Reads the serverConfig field set just above, so it has to come after
                            // updateServerConfig.
                            handleSplashScreenPic();

                            EventBus.getDefault().post(new MessageEvent("com.obtara.ServerConfig.Change.Event", obj));

                        }

                    }
                }).start();

            }
        }.enableErrorToast()

        );
    }

    /**
     * 配置完成之后的回调函数
     */
    public void onConfigReady(Callable<Void> callable) {

        // Fetches when there is no config yet, when it has no weex resource, or when no callable
        // is given; in that last case the fetch runs with a null callback. Otherwise the callable
        // runs at once on the calling thread. Example: after initDefaults alone, whose defaults
        // set no weex resource, a call fetches and the callable runs only once the server answers,
        // unless a cached config with one has replaced the defaults.
        if (GlobalConfigManager.getInstance().getServerConfig() == null ||
                GlobalConfigManager.getInstance().getServerConfig().getWeexResource() == null ||
                callable == null) {

            fetchServerConfig(callable);

        } else {

            if (callable != null) {
                try {
                    callable.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 从服务器拉取活动配置
     */
    public void fetchActivityConfigs(final Callable<Void> callback) {
        // Only a non-empty result replaces activityConfigs; an empty result or an error keeps the
        // current value and skips the callback.
        ApiClient.getInstance().getLiveApi().getActivityConfigs(AppContextHolder.getContext(), new ApiResponseListener<ActivityConfigs>() {
            @Override
            public void handleResult(ActivityConfigs activityConfigs, VolleyError e) {
                if (EmptyUtils.isNotEmpty(activityConfigs)) {
                    updateActivityConfigs(activityConfigs);
                    SerializableUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (callback != null) {
                                    callback.call();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }


            }
        });
    }

    public void initDefaults(ConfigListener listener) {

        // Added before the defaults are installed, so this listener is told about them.
        addListener(listener);

        final ServerConfig serverConfig = new ServerConfig();
        // Built-in fallbacks used until a cached or server config replaces them; both debug-file
        // switches start off.
        int[] doubles = {1250000, 1750000, 2000000};
        serverConfig.setMaxAnalyzeDurationBase(doubles);
        serverConfig.setMaxBufferDuration(4f);
        serverConfig.setMinBufferDuration(1f);

        serverConfig.setIsrecordandroiddebugfile(0);
        serverConfig.setIsuploaddebugfile(0);

        updateServerConfig(serverConfig);

        new Thread(new Runnable() {
            @Override
            public void run() {

                File file = StorageUtils.getInitConfigFile(UserSession.getUserInfo().getUserId());

                ServerConfig o = (ServerConfig) SerializableUtils.loadObject(file);

                if (o != null) {

                    // The debug-file switches are forced off in the cached copy as well, so only a
                    // fresh server config can turn them on.
                    o.setIsrecordandroiddebugfile(0);
                    o.setIsuploaddebugfile(0);

                    // Replaces the defaults only while they are still current; if a server config
                    // was installed first, the older cached one is dropped. Holding the same lock
                    // as updateServerConfig makes the check and the replacement one step.
                    synchronized (GlobalConfigManager.this) {
                        if (GlobalConfigManager.this.serverConfig == serverConfig) {
                            updateServerConfig(o);
                        }
                    }

                }

            }
        }).start();

    }


    private void handleSplashScreenPic() {


        SplashSreenPic pic = serverConfig.getSplashsreenpic();
        if (EmptyUtils.isNull(pic)) return;
        final String picurl = pic.getPicurl();

        if (picurl != null) {

            // The URL "-1" is stored as the path value unchanged, and the redirect and time keys
            // are not written in that case.
            if ("-1".equals(picurl)) {
                SPUtils.getInstance().put("splash_screen_pic_path","-1");
            } else {
                // Named by the md5 of the URL plus the text from its last dot. For example,
                // ".../a/b.png" becomes "<md5>.png"; a dot before the last "/" adds nothing. The same
                // URL always maps to the same file.
                int dot = picurl.lastIndexOf(".");
                if (dot < picurl.lastIndexOf("/")) {
                    dot = picurl.length();
                }
                final String picPath = StorageUtils.getPicDir().getAbsolutePath() + "/" + StorageUtils.md5Hex(picurl) + picurl.substring(dot);

                // Only a missing file starts a download, and its path is saved only in onFinished,
                // so a failed download leaves the previously stored path in place.
                if (!new File(picPath).exists()) {
                    FileDownloader fileDownloader = new FileDownloader(picurl, picPath, new DownloadCallback() {
                        @Override
                        public void onFinished(File file) {
                            SPUtils.getInstance().put("splash_screen_pic_path",picPath);
                        }

                        @Override
                        public void onError(String error) {
                        }
                    });
                    fileDownloader.start();
                } else {//url没变, 不需再重复下载
                    SPUtils.getInstance().put("splash_screen_pic_path",picPath);

                }

                // These keys are written whether or not the picture download has finished or
                // succeeded.
                SPUtils.getInstance().put("splash_sreen_redirecturl", pic.getRdirecturl());
                SPUtils.getInstance().put("splash_sreen_showtime", pic.getShowtime());
                SPUtils.getInstance().put("splash_sreen_endtime", pic.getEndtime());
            }

        }
    }

    public void updateServerConfig(final ServerConfig config) {

        // The field changes on the calling thread. Listeners receive the config passed to this
        // call even if the field changes again before the posted runnable runs.
        synchronized (this) {
            // Shares this lock with the cache loader in initDefaults, so its compare-and-replace
            // cannot interleave with this write.
            serverConfig = config;
        }

        SerializableUtils.post(new Runnable() {
            @Override
            public void run() {
                for (ConfigListener listener : listeners) {
                    if (listener != null) {
                        listener.onServerConfigChanged(config);
                    }
                }
            }
        });

    }

    public void updateActivityConfigs(final ActivityConfigs activityConfigs) {

        this.activityConfigs = activityConfigs;

        SerializableUtils.post(new Runnable() {
            @Override
            public void run() {
                for (ConfigListener listener : listeners) {
                    if (listener != null) {
                        listener.onActivityConfigsChanged(activityConfigs);
                    }
                }
            }
        });

    }

    /**
     * 记录强插的活动的参与次数
     */
    public void recordForceLiveCount() {
        // Keeps one counter per forced activity id for the user. An empty id clears both values, a
        // stored id that is empty or different restarts the count at 1, and the same id adds one.
        // Example: ids A, A, B give counts 1, 2, 1. Nothing happens without activity configs or a
        // forcelive entry.
        if (activityConfigs != null) {

            ForceliveEntity entity = activityConfigs.getForcelive();

            if (entity != null) {


                String id = entity.getId();

                if (TextUtils.isEmpty(id)) {
                    SPUtils.getInstance(userId).put("forceliveid_id", "");
                    SPUtils.getInstance(userId).put("forceliveid_count", 0);
                } else {
                    String forceliveid_id = SPUtils.getInstance(userId).getString("forceliveid_id", "");

                    if (TextUtils.isEmpty(forceliveid_id)) {
                        SPUtils.getInstance(userId).put("forceliveid_id", id);
                        SPUtils.getInstance(userId).put("forceliveid_count", 1);
                    } else if (id.equals(forceliveid_id)) {
                        int forceliveid_count = SPUtils.getInstance(userId).getInt("forceliveid_count", 0);
                        SPUtils.getInstance(userId).put("forceliveid_count", forceliveid_count + 1);
                    } else {
                        SPUtils.getInstance(userId).put("forceliveid_id", id);
                        SPUtils.getInstance(userId).put("forceliveid_count", 1);
                    }

                }

            }

        }

    }
}
