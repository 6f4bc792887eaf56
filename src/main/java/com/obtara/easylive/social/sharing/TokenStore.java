/*
 * Saves a Weibo SDK OAuth token to a SharedPreferences file named by keyPrefix and reads it back.
 * Four fields are kept under fixed keys, and saves are written asynchronously through apply.
 */
package com.obtara.easylive.social.sharing;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class TokenStore {
    /**
     * A null context or null token makes this a no-op.
     */
    public static void saveToken(Context context, String keyPrefix, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }

        SharedPreferences pref =
                context.getSharedPreferences(keyPrefix, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("uid", token.getUid());
        editor.putString("access_token", token.getToken());
        editor.putString("refresh_token", token.getRefreshToken());
        // The SDK's absolute expiry time is stored under the expires_in key, and loadToken reads
        // it from the same key.
        editor.putLong("expires_in", token.getExpiresTime());
        editor.apply();
    }

    /**
     * Returns a token object for any non-null context. Missing keys come back as empty strings and
     * an expiry of 0, so callers must check the fields rather than test for null.
     */
    public static Oauth2AccessToken loadToken(Context context, String keyPrefix) {
        if (context == null) {
            return null;
        }

        Oauth2AccessToken token = new Oauth2AccessToken();
        SharedPreferences pref =
                context.getSharedPreferences(keyPrefix, Context.MODE_APPEND);
        token.setUid(pref.getString("uid", ""));
        token.setToken(pref.getString("access_token", ""));
        token.setRefreshToken(pref.getString("refresh_token", ""));
        token.setExpiresTime(pref.getLong("expires_in", 0));
        return  token;
    }
}
