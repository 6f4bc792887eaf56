/*
 * Keeps the current user's profile in memory and on disk, DES-encrypted in i.dat under the config
 * directory. The singleton is created lazily and loads that file on first use. If the file is
 * absent, it migrates a login.key from the data directory, and it falls back to an empty user with
 * id 0. updateUser and login replace and persist the profile and push the id and token to
 * AppContextHolder. logout deletes both files and resets the state, then posts a Logout event on
 * EventBus. A user counts as logged in only when its id is positive.
 */
package com.obtara.easylive.global;

import android.text.TextUtils;

import com.tortavio.volley.error.VolleyError;
import com.google.gson.Gson;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.model.BaseUserInfo;
import com.obtara.easylive.model.MessageEvent;
import com.obtara.easylive.model.UserLocation;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.utils.AppContextHolder;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.DesUtils;
import com.obtara.easylive.utils.DeviceUtils;
import com.obtara.easylive.utils.FileHelper;
import com.obtara.easylive.utils.SerializableUtils;
import com.obtara.easylive.utils.StorageUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

/**
 * 当前用户信息管理会话类
 */
public class UserSession {

    private BaseUserInfo userInfo;
    private UserLocation location;

    private UserSession() {
    }

    private static UserSession instance;

    /**
     * Synchronized on the class, so loading happens once. setUser runs for any non-null loaded
     * user, including the empty user from a failed load, and a null result is replaced by the
     * empty user.
     */
    public synchronized static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
            instance.userInfo = instance.loadUserInfo();
            instance.location = new UserLocation();
            if (instance.userInfo != null) {
                AppContextHolder.setUser(instance.userInfo.getUserId(), instance.userInfo.getToken());
            } else {
                instance.userInfo = createEmptyUser();
            }
        }
        return instance;
    }

    public synchronized static void updateUser(BaseUserInfo userInfo) {
        if (userInfo != null) {
            // If the new object has a positive id but no token, the current session token is
            // copied in before saving.
            if (userInfo.getUserId() > 0 && CommonUtil.isEmpty(userInfo.getToken())) {
                userInfo.setToken(getUserInfo().getToken());
            }
            getInstance().userInfo = userInfo;
            getInstance().saveUserInfo(userInfo);
            AppContextHolder.setUser(instance.userInfo.getUserId(), instance.userInfo.getToken());
        }
    }

    public static BaseUserInfo getUserInfo() {
        return getInstance().userInfo;
    }


    /**
     * Memory is reset to the empty user and both the current and legacy files are deleted, so a
     * later load finds nothing.
     */
    private static synchronized void clearStoredLogin() {
        getInstance().userInfo = createEmptyUser();
        File dataDir = StorageUtils.getDataDir();
        File file = new File(dataDir, "login.key");
        if (FileHelper.fileExists(file)) {
            file.delete();
        }
        File configDir = StorageUtils.getConfigDir();
        file = new File(configDir, "i.dat");
        if (FileHelper.fileExists(file)) {
            file.delete();
        }
    }

    public static void login(BaseUserInfo userInfo) {
        UserSession.updateUser(userInfo);
        // The config fetches run after the new user is stored and AppContextHolder is updated.
        GlobalConfigManager.getInstance().fetchServerConfig((Callable) null);
        GlobalConfigManager.getInstance().fetchActivityConfigs(null);
    }

    public static UserLocation getLocation() {
        return getInstance().location;
    }

    public static void setLocation(UserLocation location) {
        getInstance().location = location;
    }

    public static boolean isLoggedIn() {
        return getUserInfo() != null && getUserInfo().getUserId() > 0;
    }

    public static void refreshUserInfo() {
        ApiClient.getInstance()
                .getUserApi()
                .logout(AppContextHolder.getContext(), new ApiResponseListener<String>() {
                    @Override
                    public void handleResult(String s, VolleyError volleyError) {

                    }
                }.enableErrorToast());
    }

    /**
     * Order: files cleared, HotRankCache reset, event posted, and AppContextHolder reset to id 0
     * and an empty token last.
     */
    public static void logout() {
        clearStoredLogin();
        HotRankCache.reset();
        EventBus.getDefault().post(new MessageEvent("com.obtara.easylive.status.Logout", null));
        AppContextHolder.setUser(0,"");
    }

    /**
     * i.dat takes precedence and is decrypted with the device key. Otherwise login.key is
     * decrypted with the fixed key string, re-saved as i.dat and deleted. Any read, decrypt or
     * parse failure returns the empty user rather than throwing.
     */
    private BaseUserInfo loadUserInfo() {
        File configDir = StorageUtils.getConfigDir();
        File file = new File(configDir, "i.dat");
        if (FileHelper.fileExists(file)) {
            // Used if getDeviceKey throws; saveUserInfo falls back the same way, so the key used
            // to read and the key used to write stay the same.
            String deviceKey = "YOUR_DES_KEY_PLACEHOLDER";
            try {
                deviceKey = getDeviceKey();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String json = DesUtils.decrypt(deviceKey, StorageUtils.readText(file));
                return new Gson().fromJson(json, BaseUserInfo.class);
            } catch (Exception e) {
                return createEmptyUser();
            }
        } else {
            File dataDir = StorageUtils.getDataDir();
            file = new File(dataDir, "login.key");
            if (FileHelper.fileExists(file)) {
                try {
                    String json = DesUtils.decrypt("YOUR_DES_KEY_PLACEHOLDER", StorageUtils.readText(file));
                    BaseUserInfo userInfo = new Gson().fromJson(json, BaseUserInfo.class);
                    this.saveUserInfo(userInfo);
                    FileHelper.deleteRecursively(file);
                    return userInfo;
                } catch (Exception e) {
                    return createEmptyUser();
                }
            } else {
                return createEmptyUser();
            }
        }
    }

    /**
     * An empty device id or one shorter than 8 characters falls back to the fixed key string.
     */
    private String getDeviceKey() {
        String deviceId = DeviceUtils.getDeviceId(AppContextHolder.getContext());
        if (TextUtils.isEmpty(deviceId) || deviceId.length() < 8) {
            return "YOUR_DES_KEY_PLACEHOLDER";
        }
        return deviceId;
    }

    /**
     * Exceptions from encryption and writing are printed and not rethrown, so callers are not told
     * when a save fails.
     */
    private void saveUserInfo(BaseUserInfo user) {
        String json = new Gson().toJson(user);
        //写用户信息到文件
        File configDir = StorageUtils.getConfigDir();
        File file = new File(configDir, "i.dat");
        String deviceKey = "YOUR_DES_KEY_PLACEHOLDER";
        try {
            deviceKey = getDeviceKey();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            json = DesUtils.encrypt(deviceKey, json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        BufferedWriter bufw = null;
        try {
            // FileWriter truncates the file, so each save replaces the whole stored profile.
            FileWriter filew = new FileWriter(file);
            bufw = new BufferedWriter(filew);

            bufw.write(json);
            bufw.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SerializableUtils.closeQuietly(bufw);
        }
    }

    /**
     * Id 0 marks the logged-out state that isLoggedIn and isCurrentUser check.
     */
    private static BaseUserInfo createEmptyUser() {
        BaseUserInfo userInfo = new BaseUserInfo();
        userInfo.setUserId(0);
        userInfo.setHeadPhoto("");
        return userInfo;
    }

    /**
     * Edits the shared profile object in place and re-saves it. Unlike updateUser, this is not
     * synchronized and does not touch AppContextHolder.
     */
    public void updateNickName(String nickName) {
        BaseUserInfo userInfo = getUserInfo();
        userInfo.setNickName(nickName);
        saveUserInfo(userInfo);
    }

    public void updatePhone(String bindedPhoneNumber) {
        BaseUserInfo userInfo = getUserInfo();
        userInfo.setPhone(bindedPhoneNumber);
        saveUserInfo(userInfo);
    }

    public void updateHeadPhoto(String headPhoto) {
        BaseUserInfo userInfo = getUserInfo();
        userInfo.setHeadPhoto(headPhoto);
        saveUserInfo(userInfo);
    }

    /**
     * A non-positive id never matches, so the empty user is never treated as current.
     */
    public static boolean isCurrentUser(int userId) {
        return userId > 0 && getUserInfo().getUserId() == userId;
    }

    public static boolean isSameUser(BaseUserInfo baseUserInfo) {
        return baseUserInfo != null && isCurrentUser(baseUserInfo.getUserId());
    }
}
