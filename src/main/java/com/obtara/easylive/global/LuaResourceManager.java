package com.obtara.easylive.global;

import com.obtara.easylive.net.downloader.base.DownloadListeners;

/**
 * Lua/cocos gift resources as the live-room cocos overlay sees them: the EasyLive script of the
 * current config version, and per gift showtype whether its animation is built into the script
 * (showtype below 2000) or comes from a downloaded folder that must be added to the cocos search
 * path. Config, downloads and the local cache are kept by {@link GiftHotManager}; this class
 * only answers in the overlay's terms.
 */
public class LuaResourceManager {
    private static LuaResourceManager instance = null;

    private LuaResourceManager() {
    }

    public static LuaResourceManager getInstance() {
        if (instance == null) {
            instance = new LuaResourceManager();
        }
        return instance;
    }

    /**
     * Full path of the downloaded script of the current config version. The file may not exist;
     * the overlay then loads the script bundled in the assets.
     */
    public String getScriptPath() {
        return GiftHotManager.getInstance().getVersionFilePath();
    }

    /**
     * File name of that script inside the lua directory, e.g. "EasyLive_5.lua".
     */
    public String getScriptName() {
        return GiftHotManager.getInstance().getVersionDirPath();
    }

    /**
     * The animation of this showtype is part of the script itself and needs no resource folder.
     */
    public boolean hasLuaAnim(int showType) {
        return GiftHotManager.getInstance().isBasicGift(showType);
    }

    /**
     * True when the showtype needs nothing more: built into the script, or its resource folder is
     * downloaded.
     */
    public boolean hasSearchPath(int showType) {
        return GiftHotManager.getInstance().isGiftDownloaded(showType);
    }

    /**
     * Folder of the showtype's downloaded resources, or "" when it has none.
     */
    public String getSearchPath(int showType) {
        return GiftHotManager.getInstance().getGiftFilePath(showType);
    }

    /**
     * Downloads the showtype's resources (and the config first if it is unknown). The listener
     * gets onSuccess once they are in place, onProgress(code) on failure. Unless
     * cancelPriorList, the call is dropped while an earlier request still waits.
     */
    public void download(int showType, DownloadListeners.Listener listener, boolean cancelPriorList) {
        GiftHotManager.getInstance().requestGiftResource(showType, listener, cancelPriorList);
    }

    /**
     * Drops the waiting listener and cancels the pending requests.
     */
    public void release() {
        GiftHotManager.getInstance().release();
    }
}
