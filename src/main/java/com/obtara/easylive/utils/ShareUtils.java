package com.obtara.easylive.utils;

/**
 * Share-flow notifications for the screens that wait on the share sheet.
 */
public class ShareUtils {

    /** Tells listening screens that the share sheet has closed (local broadcast). */
    public static void onShareDialogDismissed() {
        LocalBroadcastUtils.sendShareDialogDismiss();
    }
}
