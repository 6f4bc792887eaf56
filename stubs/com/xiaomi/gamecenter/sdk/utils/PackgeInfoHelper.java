// Stand-in for the missing part of the Mi game-center SDK (not served by any registry): offline, sign-in answers not logged in, pay answers failed.
package com.xiaomi.gamecenter.sdk.utils;

import com.xiaomi.gamecenter.sdk.entry.MiAppEntry;

import java.util.HashMap;
import java.util.Map;

public class PackgeInfoHelper {
    private static PackgeInfoHelper instance;
    private static final Map<String, AccountType> ACCOUNT_TYPES = new HashMap<String, AccountType>();
    private MiAppEntry appEntry;

    public static synchronized PackgeInfoHelper getInstance() {
        if (instance == null) {
            instance = new PackgeInfoHelper();
        }
        return instance;
    }

    public static synchronized AccountType getAccountType(String appId) {
        return ACCOUNT_TYPES.get(appId);
    }

    public void setAppEntry(MiAppEntry entry) {
        this.appEntry = entry;
    }

    public void setAccountType(String appId, AccountType type) {
        synchronized (PackgeInfoHelper.class) {
            ACCOUNT_TYPES.put(appId, type);
        }
    }
}
