/*
 * Returns a random identifier kept under "key_uuid" in the default SPUtils preferences, creating
 * and saving it on the first call so later calls get the same string.
 */
package com.obtara.easylive.live.auth;

import android.content.Context;
import android.util.Base64;

import com.tortavio.blankj.utilcode.util.SPUtils;

import java.util.UUID;

public class AuthUuidStore {
    public static String getOrCreateUuid(Context context) {
        String uuidSaved = SPUtils.getInstance().getString("key_uuid", "");
        if (uuidSaved == null || uuidSaved.trim().length() == 0) {
            // Flag 0 is Base64.DEFAULT, so the 36-character UUID text is stored as 48 Base64
            // characters plus a trailing newline.
            uuidSaved = Base64.encodeToString(UUID.randomUUID().toString().getBytes(), 0);
            SPUtils.getInstance().put("key_uuid", uuidSaved);
        }
        return uuidSaved;
    }
}
