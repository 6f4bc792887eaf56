// Stand-in for the missing part of the Mi game-center SDK (not served by any registry): offline, sign-in answers not logged in, pay answers failed.
package com.xiaomi.gamecenter.sdk.milink;

public class MiLinkCommand {
    /** No URL maps to a MiLink command here, so requests go over plain HTTP. */
    public static String getCommand(String url) {
        return null;
    }
}
