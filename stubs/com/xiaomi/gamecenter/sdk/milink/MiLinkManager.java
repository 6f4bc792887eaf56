// Stand-in for the missing part of the Mi game-center SDK (not served by any registry): offline, sign-in answers not logged in, pay answers failed.
package com.xiaomi.gamecenter.sdk.milink;

import cn.com.evteria.basetool.io.QHttpRequest;

import com.mi.milink.sdk.aidl.PacketData;

public class MiLinkManager {
    public static boolean needOnlyUseHttp = false;
    private static MiLinkManager instance;
    public final ChannelClient miLinkChannelClient = new ChannelClient();

    public static synchronized MiLinkManager getInstance() {
        if (instance == null) {
            instance = new MiLinkManager();
        }
        return instance;
    }

    /** There is no MiLink channel, so it is never logged in. */
    public boolean isMilinkLogined() {
        return false;
    }

    public PacketData sendSyncHttpTransfer(String url, QHttpRequest request, boolean retry, Object extra) {
        return null;
    }

    public static class ChannelClient {
        public void initUseChannelMode() {
        }
    }
}
